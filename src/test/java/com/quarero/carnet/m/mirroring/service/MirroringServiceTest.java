/*
 * Runs MirroringService under Robolectric with the test acting as the head unit over a loopback
 * TCP link. startService opens a server socket, publishes its port in the comm.port system
 * property, builds the service and accepts its connection; a daemon thread then queues each line
 * the phone sends. send writes JSON lines back, and expect drains the main looper while polling
 * that queue, dropping other types until the wanted type arrives or time runs out. The tests cover
 * the handshake, screen keep-on requests seen as a FLAG_KEEP_SCREEN_ON window, cleanup on
 * disconnect, saving model data, and rotation reports to local port 7154. tearDown has to destroy
 * the service, close the sockets, then uninit the comm singleton and wait before dropping it.
 */
package com.quarero.carnet.m.mirroring.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.quarero.carnet.m.mirroring.cache.MirroringCache;
import com.quarero.carnet.m.mirroring.comm.MirroringComm;
import com.quarero.carnet.m.mirroring.http.HttpCheckMTAFInfo;
import com.quarero.carnet.m.mirroring.manager.ScreenMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * MirroringService with the head unit played by a peer on the loopback port that the native
 * "comm" stand-in connects to (property comm.port).
 */
@RunWith(RobolectricTestRunner.class)
public class MirroringServiceTest {

    /**
     * Upper bound for the accept timeouts and for each expect wait on a real message type.
     */
    private static final long WAIT_MS = 10000;

    private Application mApp;
    private ServiceController<MirroringService> mService;
    private ServerSocket mServer;
    private Socket mLink;
    /**
     * Filled by the reader thread and emptied by expect on the test thread, so a blocking queue
     * carries lines between the two.
     */
    private final LinkedBlockingQueue<String> mLines = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the singletons would keep an earlier test's application
        ReflectionHelpers.setStaticField(ScreenMgr.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MirroringCache.class, "mInstance", null);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a test that never calls startService does not see the port of a server that
        // is already closed.
        System.clearProperty("comm.port");
        if (mService != null) {
            // unsubscribed before the link closes: an event still queued for the main looper when
            // the test ends is dropped with it, and EventBus would then deliver no more to the next test
            mService.destroy();
        }
        if (mLink != null) {
            mLink.close();
        }
        if (mServer != null) {
            mServer.close();
        }
        if (mService != null) {
            // the next test's link starts anew, as at the app's start
            MirroringComm.getInstance().uninit();
            // Waits a second after uninit before the instance is dropped, so the next getInstance
            // builds a new one.
            Thread.sleep(1000);
            ReflectionHelpers.setStaticField(MirroringComm.class, "mInstance", null);
        }
    }

    @Test
    public void handshakeThenScreenStateGoesOut() throws Exception {
        startService();
        // The phone opens with a type 1 handshake carrying an id that the head unit's replies
        // reuse.
        JSONObject shake = expect(1);
        // the head unit's own handshake, under the same id as the phone's pending one
        send("{\"id\":" + shake.getInt("id") + ",\"type\":11}");
        // The phone acknowledges the head unit's type 11 with a type 11 reply that echoes the id
        // and has result "ok".
        JSONObject ack = expect(11);
        assertEquals(shake.getInt("id"), ack.getInt("id"));
        assertEquals("ok", ack.getString("result"));

        // Only after the head unit answers the phone's own handshake with "ok" does the phone send
        // type 2 with screen true, and the cache flag mShakeDone becomes true.
        send("{\"id\":" + shake.getInt("id") + ",\"type\":1,\"result\":\"ok\"}");
        assertTrue(expect(2).getBoolean("screen"));
        assertTrue(MirroringCache.getInstance(mApp).mShakeDone);

        // A screen-off broadcast makes the phone send another type 2, this time with screen false.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(expect(2).getBoolean("screen"));
    }

    @Test
    public void headUnitScreenRequestsKeepOrReleaseTheScreen() throws Exception {
        startService();
        expect(1);
        // A type 12 request with screen true is acknowledged and adds a window flagged to keep the
        // screen on; screen false, below, removes it.
        send("{\"id\":40,\"type\":12,\"screen\":true}");
        assertEquals("ok", expect(12).getString("result"));
        assertNotNull(keepOnOverlay());

        send("{\"id\":41,\"type\":12,\"screen\":false}");
        JSONObject ack = expect(12);
        assertEquals(41, ack.getInt("id"));
        assertEquals("ok", ack.getString("result"));
        assertEquals(null, keepOnOverlay());
    }

    @Test
    public void disconnectClearsPendingAndReleasesTheScreen() throws Exception {
        startService();
        expect(1);
        send("{\"id\":50,\"type\":12,\"screen\":true}");
        expect(12);
        // The screen request leaves an entry in mMaps, which the disconnect must clear.
        assertFalse(MirroringComm.getInstance().mCommMgr.mMaps.isEmpty());

        // no head unit to come back
        mServer.close();
        mLink.close();
        // Polls every 50 ms, up to WAIT_MS, until the keep-on window is gone.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (keepOnOverlay() != null && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertEquals(null, keepOnOverlay());
        assertTrue(MirroringComm.getInstance().mCommMgr.mMaps.isEmpty());
    }

    @Test
    public void newModelDataIsSavedAndAnnounced() throws Exception {
        standin.StandIn.start();
        File car = new File(ConfigBase.getMtpDataPath() + "special.car");
        // Deleted first, so the bytes read below can only come from this run.
        car.delete();
        startService();
        JSONObject shake = expect(1);
        send("{\"id\":" + shake.getInt("id") + ",\"type\":1,\"result\":\"ok\"}");
        // After the handshake completes, the phone announces new model data with type 3.
        JSONObject newMtaf = expect(3);

        JSONObject data = modelData();
        // The file must hold exactly the Base64-decoded mtaf field of the device's data, and the
        // stored update time must equal its updatedTime.
        assertArrayEquals(Base64.decode(data.getString("mtaf"), Base64.DEFAULT), Files.readAllBytes(car.toPath()));
        PreferencesUtil prefs = PreferencesUtil.getInstance(mApp);
        assertEquals(data.getString("updatedTime"), prefs.getString(HttpCheckMTAFInfo.MTAF_INFO_UPDATE_TIME));
        send("{\"id\":" + newMtaf.getInt("id") + ",\"type\":3,\"result\":\"ok\"}");
        // expect(-1) only pumps the phone for 500 ms after the ack; the flag read next uses true
        // as its default, so a missing key would fail the check.
        expect(-1);
        assertFalse(prefs.getBoolean("mtaf_info_updated", true));
    }

    @Test
    public void storedTimeWithoutItsFileFetchesTheDataAgain() throws Exception {
        standin.StandIn.start();
        File car = new File(ConfigBase.getMtpDataPath() + "special.car");
        car.delete();
        // The stored update time matches the data while its file is missing, so the phone must
        // fetch again; length() of an absent file is 0, which the final check rejects.
        PreferencesUtil.getInstance(mApp).putString(HttpCheckMTAFInfo.MTAF_INFO_UPDATE_TIME,
                modelData().getString("updatedTime"));
        startService();
        JSONObject shake = expect(1);
        send("{\"id\":" + shake.getInt("id") + ",\"type\":1,\"result\":\"ok\"}");
        expect(3);
        assertTrue(car.length() > 0);
    }

    @Test
    public void rotationGoesToTheLocalPort() throws Exception {
        // ROTATION_90 has the value 1, which the message below carries as "rotation;1".
        shadowOf(((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        ServerSocket listener = new ServerSocket();
        // Reuse is set before bind so port 7154 can be bound again while connections from earlier
        // tests linger.
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 7154));
        try {
            // Built without startService, so no head-unit link is set up and comm.port stays
            // unset.
            mService = Robolectric.buildService(MirroringService.class).create();
            listener.setSoTimeout((int) WAIT_MS);
            // the services of earlier tests were destroyed and are gone from the port; this one
            // sends the rotation set above
            Socket s = listener.accept();
            // One read of up to 64 bytes is expected to hold the whole message; the 2 s timeout
            // keeps it from blocking forever.
            s.setSoTimeout(2000);
            byte[] buf = new byte[64];
            int n = s.getInputStream().read(buf);
            assertEquals("rotation;1", new String(buf, 0, n, StandardCharsets.UTF_8));
            // a destroyed service closes its link there
            mService.destroy();
            // read() returns -1 at end of stream once the destroyed service has closed its side.
            assertEquals(-1, s.getInputStream().read());
            s.close();
        } finally {
            listener.close();
        }
    }

    // ---- the head unit's end of the link

    private void startService() throws Exception {
        // the head unit is there before the service starts
        mServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Port 0 picks a free port, the backlog is 1 and the socket is bound to loopback; the
        // timeout makes accept throw after WAIT_MS instead of hanging.
        mServer.setSoTimeout((int) WAIT_MS);
        // Set before create() so the service connects to this server.
        System.setProperty("comm.port", String.valueOf(mServer.getLocalPort()));
        mService = Robolectric.buildService(MirroringService.class).create();
        mLink = mServer.accept();
        final BufferedReader in = new BufferedReader(new InputStreamReader(mLink.getInputStream(), StandardCharsets.UTF_8));
        // Runs until readLine returns null at end of stream or throws when the socket closes; it
        // is a daemon so it never keeps the JVM alive.
        Thread reader = new Thread() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        mLines.add(line);
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void send(String line) throws Exception {
        OutputStream out = mLink.getOutputStream();
        // Each message is one newline-terminated line, the same framing the reader thread uses for
        // the phone's messages.
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The next message of the type from the phone, others skipped; type -1 only lets the phone run a while. */
    private JSONObject expect(int type) throws Exception {
        // A negative type waits only 500 ms and returns null. Otherwise, each pass drains the main
        // looper so the service's main-thread work runs, then waits up to 20 ms for a line;
        // skipped lines are lost to later calls.
        long end = System.currentTimeMillis() + (type < 0 ? 500 : WAIT_MS);
        while (System.currentTimeMillis() < end) {
            idle(0);
            String line = mLines.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && new JSONObject(line).getInt("type") == type) {
                return new JSONObject(line);
            }
        }
        if (type >= 0) {
            throw new AssertionError("no message of type " + type);
        }
        return null;
    }

    private void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        if (ms > 0) {
            Thread.sleep(ms);
        }
    }

    /** The window that keeps the screen on, if one is shown. */
    private View keepOnOverlay() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        // Scans every view added through the window manager and returns the first whose flags
        // include FLAG_KEEP_SCREEN_ON, or null when there is none.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject modelData() throws Exception {
        // The data path is built from the running device's manufacturer and model, so the expected
        // file matches whatever Build reports.
        return new JSONObject(standin.StandIn.readData("mirroring/" + Build.MANUFACTURER + "/" + Build.MODEL + ".json"));
    }
}
