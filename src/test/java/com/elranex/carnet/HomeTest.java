/*
 * Drives the Home tab activity under Robolectric. It waits for the advert pager to get its adapter
 * and drains any activities started while loading. One test then clicks each entry and reads which
 * activity or view intent it started. A second test confirms the recorder download dialog, polls
 * until an install intent for the downloaded APK appears, and opens that file as a zip to check
 * its manifest.
 */
package com.elranex.carnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elranex.carnet.config.Constants;
import com.elranex.carnet.player.MediaPlayerActivity;
import com.elranex.carnet.violation.QueryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import standin.StandIn;

/** The Home tab of the main window. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS serves the https stand-in; Robolectric's Conscrypt provider breaks its start (ECFieldF2m)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the app the same device id in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1c0ffee5eed0001");
        // Removes any plug-in left behind by an earlier test, so the download test has to fetch it
        // again.
        new File(Constants.PLUG_PATH, "Eyes.apk").delete();
    }

    private ActivityHome home() throws Exception {
        // the "first" tab's activity (Robolectric does not launch a TabActivity's embedded activities)
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpAdvert);
        // The adapter is set asynchronously, so this polls at most 200 times, about 2 s, idling
        // the main looper each round.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Empties the queue of started activities so that next() only sees what the later clicks
        // start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what was started on the way
        }
        return home;
    }

    private String next() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Explicit intents give the target class name, and implicit ones give the action, a space
        // and the data URI. This throws if nothing was started.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    @Test
    public void carouselShowsTheDefaultsWithoutAdsAndEachEntryOpensItsScreen() throws Exception {
        ActivityHome home = home();
        // With no ads, the pager holds three default pages and the indicator row holds three dots.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vpAdvert)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.llPoints)).getChildCount());

        home.findViewById(R.id.imbtnHome).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://m.autoportal.example/", next());
        home.findViewById(R.id.llVehicle).performClick();
        assertEquals(ActivityAp.class.getName(), next());
        home.findViewById(R.id.rlPeccancy).performClick();
        assertEquals(QueryActivity.class.getName(), next());
        home.findViewById(R.id.rlLocalMusic).performClick();
        assertEquals(MediaPlayerActivity.class.getName(), next());
        home.findViewById(R.id.rlQQMusic).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:QQ音乐", next());
    }

    @Test
    public void dashcamPlugInIsDownloadedOverHttpsThenInstalled() throws Exception {
        ActivityHome home = home();
        home.findViewById(R.id.llRecorder).performClick();
        // Pressing the right button of the latest dialog accepts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right).performClick();
        Intent install = null;
        // The download and install finish asynchronously, so this polls up to 400 times at 25 ms,
        // about 10 s.
        for (int i = 0; i < 400 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("install after the download", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Comparing canonical paths keeps relative or linked forms of the same file from failing
        // the check.
        assertEquals(new File(Constants.PLUG_PATH, "Eyes.apk").getCanonicalPath(), apk.getCanonicalPath());
        ZipFile zip = new ZipFile(apk);
        try {
            // The manifest text has to name the URL the plug-in was fetched from.
            assertTrue(new String(readAll(zip, "META-INF/MANIFEST.MF"), "UTF-8")
                    .contains("https://downloads.autoportal.example/m.plugin.dr.mstar.apk"));
        } finally {
            zip.close();
        }
    }

    private static byte[] readAll(ZipFile zip, String name) throws Exception {
        java.io.InputStream in = zip.getInputStream(zip.getEntry(name));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
