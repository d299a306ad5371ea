package com.elranex.carnet.adCenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.AdPreference;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.http.HttpGetProfile;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 1: the ad service pulls the stand-in's policies and ads into ad.db and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class AdMonitorServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
    }

    @Test
    public void heartbeatAfterRegistrationFillsAdDb() throws Exception {
        // Started before any token exists, to show that the service waits.
        Robolectric.buildService(AdMonitorService.class).create().startCommand(0, 1);
        // no token yet: nothing is pulled until the profile broadcast
        Thread.sleep(300);
        // An empty last-update time means nothing has been pulled yet.
        assertEquals("", AdPreference.getLastUpdateTime(app));

        // the phone's registration, as ActivityMain starts it, brings the token and the broadcast
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ad5e7e57");
        HttpGetProfile.getInstance(app);

        waitFor("2016-05-13 10:00:00");
        assertFalse(PreferencesUtil.getInstance(app).getString("token").isEmpty());
        List<Advertise> list = new AdManager(app).getAllAdvertise();
        assertEquals(4, list.size());
        assertEquals(201, list.get(0).id);
        assertEquals("春季保养", list.get(3).title);
        // Package 2's policy has ended.
        assertTrue(new AdManager(app).isPackageOutTime(2));
        // the Home carousel: the PROMOTE ads of the all-day policy (its 00:00:00 end read as 24:00:00)
        List<Advertise> home = new AdManager(app).getCurrentShowAdvertise();
        assertEquals(3, home.size());
        assertEquals(101, home.get(0).id);
        assertEquals(103, home.get(2).id);
        boolean told = false;
        // Any of the recorded broadcasts may be the one, so all are scanned.
        for (Intent it : shadowOf(app).getBroadcastIntents()) {
            told |= "com.elranex.carnet.ad_receivered".equals(it.getAction());
        }
        assertTrue(told);
    }

    private void waitFor(String lastUpdateTime) throws InterruptedException {
        // Up to 100 × 100 ms, idling the main looper so work posted there runs. The final assert
        // shows the last value on timeout.
        for (int i = 0; i < 100 && !lastUpdateTime.equals(AdPreference.getLastUpdateTime(app)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(lastUpdateTime, AdPreference.getLastUpdateTime(app));
    }
}
