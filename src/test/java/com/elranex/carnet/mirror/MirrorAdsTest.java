/*
 * Tests how the mirror's device id leads to its token and its ads. setUp stops the
 * NetworkStatusController singleton and nulls HttpMirrorGetProfile's static instance, so each test
 * builds both anew. The first test starts AdMonitorService, creates the profile singleton, stores
 * the device preferences and sends the device-id broadcast, then polls until splash.json lists
 * both images. The second starts offline and expects the token only after a connectivity
 * broadcast. The third checks that repeated service starts register the mirror's network observer
 * once and that destroy removes it.
 */
package com.elranex.carnet.mirror;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elranex.carnet.adCenter.AdMonitorService;
import com.elranex.carnet.adCenter.AdsTestApp;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Jobs 5 and 6: the mirror's device id brings its token from the tg. host, then its ads into splash.json and carnet/mirror. */
@RunWith(RobolectricTestRunner.class)
public class MirrorAdsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
        // a fresh process: no singletons left from an earlier test
        NetworkStatusController.getInstance(app).stop();
        // With mInstance null, getInstance builds a new object that registers again, rather than
        // returning the one an earlier test made.
        ReflectionHelpers.setStaticField(HttpMirrorGetProfile.class, "mInstance", null);
    }

    @Test
    public void deviceIdLeadsToTokenAndSplash() throws Exception {
        Robolectric.buildService(AdMonitorService.class).create().startCommand(0, 1);
        HttpMirrorGetProfile.getInstance(app); // as ActivityMain.onCreate

        // what ActivityMain's receiver stores and hands on when the mirror reports itself
        String tima = "{\"programmeProviders\":\"P1\",\"manuFacturer\":\"M1\",\"resolution\":\"1280x720\","
                + "\"operatingSystem\":\"LINUX\",\"icChip\":\"IC1\",\"connectStatus\":1,\"deviceId\":\"LENEYE-0001\"}";
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        prefs.putString("MIRROR_DEVICEID", "LENEYE-0001");
        prefs.putString("mirror_icchip", "IC1");
        prefs.putString("mirror_operatingsystem", "LINUX");
        // mirror_manufacturer is never put here; the later check for M1 shows it is taken from the
        // manuFacturer key of this extra.
        app.sendBroadcast(new Intent(HttpMirrorGetProfile.MIRROR_GETDEVICEIDDONE_ACTION).putExtra("MIRROR_LENEYE", tima));

        // The save folder is a private static field of AdMirrorService, read by reflection so the
        // test looks where the service writes.
        File splash = new File(ReflectionHelpers.<String>getStaticField(AdMirrorService.class, "MIRROR_SAVE_PATH"), "splash.json");
        // Up to 200 rounds of 50 ms; sleeping before idling gives background downloads time to
        // post their results to the main looper.
        for (int i = 0; i < 200 && !complete(splash); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(32, prefs.getString("mirror_token").length());
        assertEquals("M1", prefs.getString("mirror_manufacturer"));
        assertTrue(complete(splash));
        JSONObject json = JSON.parseObject(FileUtils.readStringFromFile(splash.getPath()));
        assertEquals("2016-05-20 10:00:00", json.getString("updatedTime"));
        JSONObject ad = json.getJSONArray("ads").getJSONObject(0);
        assertEquals(301, ad.getIntValue("id"));
        assertEquals("1111111", ad.getString("weeklyRepeat"));
        JSONArray images = ad.getJSONArray("images");
        assertEquals("800x480", images.getJSONObject(0).getString("resolution"));
        // The saved images drop downloadUrl, and the second one's imageUrl is a local file path
        // that must exist.
        assertFalse(images.getJSONObject(0).containsKey("downloadUrl"));
        assertTrue(new File(images.getJSONObject(1).getString("imageUrl")).isFile());
        // The expected name joins the ad id and a resolution: 301 and 1280x720 give
        // 301_1280x720.png.
        assertTrue(new File(ReflectionHelpers.<String>getStaticField(AdMirrorService.class, "MIRROR_IMAGE_SAVE_PATH"), "301_1280x720.png").isFile());
    }

    @Test
    public void offlineAtStartFetchesWhenNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline when the profile singleton
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        PreferencesUtil.getInstance(app).putString("MIRROR_DEVICEID", "LENEYE-0002");
        HttpMirrorGetProfile.getInstance(app);
        // Only wall time passes here, not looper time; the empty string shows no token was stored
        // while offline.
        Thread.sleep(200);
        assertEquals("", PreferencesUtil.getInstance(app).getString("mirror_token"));

        // The same connected Wi-Fi info is both set as active and sent in the broadcast extra, so
        // either source reports the network as back.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Up to 100 rounds of 50 ms, about 5 s, until a token appears.
        for (int i = 0; i < 100 && PreferencesUtil.getInstance(app).getString("mirror_token").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(32, PreferencesUtil.getInstance(app).getString("mirror_token").length());
    }

    /** However often the service starts, the mirror watches the network once, and stops with the service. */
    @Test
    public void restartsWatchTheNetworkOnceUntilDestroyed() throws Exception {
        PreferencesUtil.getInstance(app).putString("mirror_token", "t0");
        ServiceController<AdMonitorService> service = Robolectric.buildService(AdMonitorService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        Object observer = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "mAdMirror"), "mNetworkObserver");
        List<?> observers = ReflectionHelpers.getField(NetworkStatusController.getInstance(app), "observerList");
        // Collections.frequency counts this observer in the controller's list; 1 means the second
        // start did not add it again.
        assertEquals(1, Collections.frequency(observers, observer));
        service.destroy();
        // observers is the controller's own list read by reflection, so this check sees the
        // removal done by destroy.
        assertFalse(observers.contains(observer));
    }

    /**
     * The file must exist and name both images, so a splash.json written before all image
     * downloads finish does not end the wait.
     */
    private static boolean complete(File splash) {
        if (!splash.isFile()) {
            return false;
        }
        String text = FileUtils.readStringFromFile(splash.getPath());
        return text.contains("800x480.png") && text.contains("1280x720.png");
    }
}
