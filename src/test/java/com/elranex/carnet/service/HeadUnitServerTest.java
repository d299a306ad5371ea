/*
 * Starts WifiService, whose ServerSocketThread listens on fixed port 7100, and calls it with
 * HttpURLConnection over a real loopback socket. Each handler object is created before the server
 * starts, and its path is then expected to answer. Tests cover heartbeat link state, fast dial,
 * files served by path, by media.db id and by media-store id with byte ranges, third-party app
 * launch and lookup, head-unit info sync, the foreground guard, and answers after a restart.
 * startServer waits for the port to be free and then for the server to accept. tearDown destroys
 * the service and joins its thread so the next test can bind the port. The static helpers are
 * public so other tests can import them.
 */
package com.elranex.carnet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.elranex.carnet.HttpThirdParty;
import com.elranex.carnet.fastdail.FastdailHttpHandler;
import com.elranex.carnet.heartbeat.HeartbeatHttpHandler;
import com.elranex.carnet.heartbeat.IConnectVTListener;
import com.elranex.carnet.vt.http.VtSynchronousHttpHandler;
import com.elranex.carnet.vt.modle.VtSyncInfo;
import com.elranex.carnet.wifisdk.service.ServerSocketThread;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The phone-side HTTP server on 127.0.0.1:7100, called over a real socket. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitServerTest {
	/**
	 * Holds the files served by /dir, /scan and /src; JUnit deletes it after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private ServiceController<WifiService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The static instance is reset before each test so none carries over from an earlier test.
		TimaProxyFactory.mInstance = null;
	}

	@After
	public void tearDown() throws Exception {
		// service stays null when a test never started the server. The thread is read before
		// destroy so it can be joined afterwards, for up to 5 s, which frees port 7100.
		if (service != null) {
			ServerSocketThread server = service.get().mServerSocketThread;
			service.destroy();
			server.join(5000);
		}
	}

	/** Starts WifiService, as ActivityMain does, and waits until its server accepts. */
	private void startServer() throws Exception {
		// The port is checked first because create starts the server at once; the later wait
		// blocks until a connect succeeds.
		waitForFreePort(7100);
		service = Robolectric.buildService(WifiService.class).create();
		waitForServer(7100);
	}

	/** Waits until a server of the app accepts on the port. */
	public static void waitForServer(int port) throws Exception {
		// Retries a connect every 20 ms for up to 5 s; once the deadline has passed, the last
		// IOException is rethrown.
		long end = System.nanoTime() + 5_000_000_000L;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.io.IOException e) {
				if (System.nanoTime() > end) throw e;
				Thread.sleep(20);
			}
		}
	}

	/** The port is fixed; another run on this machine may hold it for a while. */
	public static void waitForFreePort(int port) throws Exception {
		// Binds the port itself every 200 ms and closes the probe at once. After 600 failed tries,
		// about 120 s, the bind error is rethrown.
		for (int i = 0; ; i++) {
			try (ServerSocket probe = new ServerSocket(port)) {
				return;
			} catch (java.io.IOException e) {
				if (i == 600) throw e;
				Thread.sleep(200);
			}
		}
	}

	/**
	 * Keeps the connection so tests can read headers such as Content-Range after the body has been
	 * read.
	 */
	static class Reply {
		int code;
		String body;
		HttpURLConnection conn;
	}

	/** The body of the head unit's server's 200 answer to a GET. */
	public static String body(String path) throws Exception {
		// Fails unless the status is 200, so it suits only paths expected to succeed.
		Reply r = get(path, null);
		assertEquals(200, r.code);
		return r.body;
	}

	private static Reply get(String path, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7100" + path).openConnection();
		// Asks the server to close after each exchange, so every request opens a new socket.
		c.setRequestProperty("Connection", "close");
		if (range != null) c.setRequestProperty("Range", range);
		// A 10 s read timeout keeps a stalled answer from hanging the test.
		c.setReadTimeout(10000);
		Reply r = new Reply();
		r.conn = c;
		r.code = c.getResponseCode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For codes of 400 and above, HttpURLConnection throws from getInputStream, so the error
		// stream is read instead. It may be null, which the loop's check turns into an empty body.
		try (InputStream in = r.code >= 400 ? c.getErrorStream() : c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; in != null && (n = in.read(b)) > 0; ) out.write(b, 0, n);
		}
		r.body = out.toString("UTF-8");
		return r;
	}

	/**
	 * Sleeps 50 ms, then runs main-looper tasks, until done is true or ms has passed. It returns
	 * quietly on timeout, so the caller's assertion reports the failure.
	 */
	private void idleUntil(java.util.function.BooleanSupplier done, long ms) throws Exception {
		long end = System.nanoTime() + ms * 1_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void heartbeatSetsLinkThenLosesItAfterSilence() throws Exception {
		// A thread-safe list, since observer calls may come from a thread other than the test's.
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		HeartbeatHttpHandler heartbeat = new HeartbeatHttpHandler(app);
		try {
			heartbeat.addConnectObserver(new IConnectVTListener() {
				@Override
				public void onConnectStatus(int status) {
					states.add(status);
				}
			});
			startServer();
			// The first request sets the status to 1; the expected [-1, 1, -1] shows a -1 was
			// reported before it.
			assertEquals("{\"status\":\"success\"}", get("/heartbeat", null).body);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, heartbeat.getConnectVtStatus());
			// the 5 s check reports the link lost once more than 6 s passed without a request
			idleUntil(() -> states.size() == 3, 15000);
			assertEquals("[-1, 1, -1]", states.toString());
		} finally {
			heartbeat.close();
		}
	}

	@Test
	public void fastdailDialsWhenSimReadyAndFailsWithoutSim() throws Exception {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		new FastdailHttpHandler(main);
		startServer();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		// With the SIM absent, the answer is fail and no activity starts. With it ready, the
		// answer is success, ACTION_CALL to tel:10086 starts, and the latest wake lock must be
		// held.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("{\"status\":\"fail\"}", get("/fastdail?name=home&number=10086", null).body);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("{\"status\":\"success\"}", get("/fastdail?name=home&number=10086", null).body);
		// The idle lets work posted to the main thread start the call before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
	}

	@Test
	public void dirServesAFileAndNotFoundOtherwise() throws Exception {
		File f = tmp.newFile("a.txt");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("hello".getBytes("UTF-8"));
		}
		startServer();
		// The file's absolute path follows /dir directly; adding .none names a missing file, whose
		// body must contain NOT FOUND.
		assertEquals("hello", get("/dir" + f.getAbsolutePath(), null).body);
		assertTrue(get("/dir" + f.getAbsolutePath() + ".none", null).body.contains("NOT FOUND"));
	}

	private File tenBytes() throws Exception {
		File f = tmp.newFile("song.mp3");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write("0123456789".getBytes("UTF-8"));
		}
		return f;
	}

	@Test
	public void scanServesTheAppsAudioByIdWithRange() throws Exception {
		File f = tenBytes();
		// Only _id and _data are created, which is all /scan/7 needs to find the file by id 7.
		SQLiteDatabase db = app.openOrCreateDatabase("media.db", 0, null);
		db.execSQL("create table audio (_id integer primary key, _data text)");
		db.execSQL("insert into audio values (?, ?)", new Object[] {7, f.getAbsolutePath()});
		db.close();
		startServer();
		assertEquals("0123456789", get("/scan/7", null).body);
		// The file has 10 bytes, so bytes=4- covers bytes 4 to 9: header bytes 4-9/10, body
		// 456789. bytes=2-4 is inclusive, giving the three bytes 234.
		Reply tail = get("/scan/7", "bytes=4-");
		assertEquals(206, tail.code);
		assertEquals("bytes 4-9/10", tail.conn.getHeaderField("Content-Range"));
		assertEquals("456789", tail.body);
		Reply part = get("/scan/7", "bytes=2-4");
		assertEquals("bytes 2-4/10", part.conn.getHeaderField("Content-Range"));
		assertEquals("234", part.body);
	}

	/** The system's media store, holding one audio row. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric makes the provider instance; the test sets the path before
		 * registering it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data", "_id"});
			// Only a uri path under /external/ with first selection argument 5 gets the row; any
			// other query gets an empty cursor.
			if (uri.getPath().startsWith("/external/") && "5".equals(args[0])) c.addRow(new Object[] {path, 5});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void srcServesMediaStoreAudioWithRange() throws Exception {
		MediaStoreProvider.path = tenBytes().getAbsolutePath();
		// Registered under the media authority, so the server's media-store queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		startServer();
		assertEquals("0123456789", get("/src/5", null).body);
		Reply part = get("/src/5", "bytes=1-3");
		assertEquals(206, part.code);
		assertEquals("bytes 1-3/10", part.conn.getHeaderField("Content-Range"));
		assertEquals("123", part.body);
		// bytes=6- on the 10-byte file reports the range 6-9/10.
		assertEquals("bytes 6-9/10", get("/src/5", "bytes=6-").conn.getHeaderField("Content-Range"));
	}
	@Test
	public void requestThirdPartyToDoLaunchesOrLooksUpQQMusic() throws Exception {
		// Before the package is installed, LaunchApp answers Download and opens a web address, and
		// SearchAppStatus answers NotInstall. After installPackage, LaunchApp answers Successed
		// and starts the app's starter activity, while the status lookup starts nothing. Content
		// that is not JSON gets {"Result":"Error"}.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new HttpThirdParty(home);
		startServer();
		String launch = "/RequestThirdPartyToDo?content="
				+ URLEncoder.encode("{\"Request\":\"LaunchApp\",\"Arguments\":{\"AppName\":\"qqmusic\"}}", "UTF-8");
		String status = "/RequestThirdPartyToDo?content="
				+ URLEncoder.encode("{\"Request\":\"SearchAppStatus\",\"Arguments\":{\"AppName\":\"qqmusic\"}}", "UTF-8");
		assertEquals("{\"LaunchApp\":\"Download\"}", get(launch, null).body);
		assertEquals("http://m.y.qq.com/", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals("{\"SearchAppStatus\":\"NotInstall\"}", get(status, null).body);

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.qqmusic";
		shadowOf(app.getPackageManager()).installPackage(qq);
		// Cleared so the next read sees only the activity started by the second launch.
		shadowOf(home).clearNextStartedActivities();
		assertEquals("{\"LaunchApp\":\"Successed\"}", get(launch, null).body);
		assertEquals("com.tencent.qqmusic.activity.AppStarterActivity",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("{\"SearchAppStatus\":\"Installed\"}", get(status, null).body);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("{\"Result\":\"Error\"}", get("/RequestThirdPartyToDo?content=x", null).body);
	}

	@Test
	public void vtSyncSavesTheHeadUnitsInfoAndAnswersWithThePhones() throws Exception {
		new VtSynchronousHttpHandler(app);
		startServer();
		// The city is URL-encoded as UTF-8. The answer describes the phone, and the head unit's
		// values are read back through a new VtSyncInfo.
		JSONObject phone = new JSONObject(get("/vtSyncInfo?type=AVN&deviceId=VT01&4SCity="
				+ URLEncoder.encode("上海", "UTF-8"), null).body);
		assertEquals("MOBILE", phone.getString("type"));
		assertEquals("ANDROID", phone.getString("osType"));
		assertEquals(Build.MODEL, phone.getString("modelType"));
		VtSyncInfo vt = new VtSyncInfo(app);
		assertEquals("AVN", vt.getType());
		assertEquals("VT01", vt.getDeviceId());
		assertEquals("上海", vt.getCity());
	}

	@Test
	public void wifiServiceRunsInTheForegroundWithItsGuard() throws Exception {
		// Cleared so getNextStartedService returns the service WifiService starts, not an older
		// entry.
		shadowOf(app).clearStartedServices();
		startServer();
		// WifiService must be in the foreground under notification id 1003 and must have started
		// GuardService.
		assertEquals(1003, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Creating GuardService starts WifiService in turn, and stopService through its binder
		// stops WifiService.
		GuardService guard = Robolectric.buildService(GuardService.class).create().get();
		assertEquals(WifiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		((IStrongService) guard.onBind(null)).stopService();
		assertEquals(WifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void registeredPatternsStillAnswerAfterTheServiceRestarts() throws Exception {
		new VtSynchronousHttpHandler(app);
		startServer();
		// tearDown destroys the service and joins its thread. The second start creates a new
		// WifiService with no new handler, yet /vtSyncInfo must still answer.
		tearDown();
		// the guard starts WifiService again; ActivityMain registers nothing new
		startServer();
		assertEquals("MOBILE", new JSONObject(get("/vtSyncInfo?type=AVN", null).body).getString("type"));
	}
}
