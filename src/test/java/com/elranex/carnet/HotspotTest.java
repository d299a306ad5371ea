/*
 * Opens the hotspot screen with a shadowed WifiManager that always reports hotspot state 13. It
 * clicks the open button, waits for Constants.isApOpen, then posts ConnectStatus events and checks
 * that the status text and button label follow them. Singletons and static flags are reset before
 * each test so that no state carries over from another test.
 */
package com.elranex.carnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.carnet.config.Constants;
import com.elranex.carnet.modle.ConnectStatus;
import com.elranex.carnet.wifisdk.manager.WifiApManager;
import com.quarero.carnet.common.util.WifiUtils;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Job: the hotspot screen (Home → llVehicle): open the hotspot, then the head unit's link state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HotspotTest.ApUpWifiManager.class)
public class HotspotTest {

    /** The phone's hotspot as the device reports it once on (SDK 35 has no setWifiApEnabled to turn it on). */
    @Implements(WifiManager.class)
    public static class ApUpWifiManager extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            // 13 is one of the values that WifiUtils.getWifiApStateInt documents as open, so
            // reflective state checks see the hotspot as on.
            return 13;
        }
    }

    @Before
    public void setUp() {
        // Cleared so that each test builds its wrappers around this test's WifiManager rather than
        // one from an earlier application.
        ReflectionHelpers.setStaticField(WifiUtils.class, "mInstance", null);
        ReflectionHelpers.setStaticField(WifiApManager.class, "mWifiApManager", null);
        Constants.connectStatus = 0;
        Constants.isApOpen = false;
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration ap = new WifiConfiguration();
        // Stores a hotspot configuration whose name is built from Build.BRAND, which getApSSID can
        // read back.
        ap.SSID = "CarnetAp_" + Build.BRAND;
        wm.setWifiApConfiguration(ap);
    }

    @Test
    public void openTheHotspotThenTheHeadUnitConnects() throws Exception {
        ActivityController<ActivityAp> controller = Robolectric.buildActivity(ActivityAp.class).setup();
        ActivityAp ap = controller.get();
        TextView status = (TextView) ap.findViewById(R.id.tvApStatus);
        Button open = (Button) ap.findViewById(R.id.btnOpenAp);
        // Before the hotspot is opened, the status shows the hint string rendered from HTML to
        // plain text.
        assertEquals(Html.fromHtml(ap.getString(R.string.ap_info_hint)).toString(), status.getText().toString());
        assertEquals("开启个人热点", open.getText().toString());

        open.performClick();
        // Opening runs asynchronously, so this polls up to 200 times at 10 ms, idling the main
        // looper each round.
        for (int i = 0; i < 200 && !Constants.isApOpen; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Constants.isApOpen);
        assertEquals(ap.getString(R.string.ap_open_wait), status.getText().toString());
        assertEquals("关闭热点", open.getText().toString());

        // the heartbeat's link state, as ActivityMain posts it
        EventBus.getDefault().post(new ConnectStatus(1));
        assertEquals(ap.getString(R.string.ap_connect_succes), status.getText().toString());
        EventBus.getDefault().post(new ConnectStatus(0));
        assertEquals(ap.getString(R.string.ap_open_wait), status.getText().toString());

        // Closing takes effect inside the click, with no waiting.
        open.performClick();
        assertFalse(Constants.isApOpen);
        assertEquals("开启个人热点", open.getText().toString());
        // Destroying the activity lets it tear down before the next test starts.
        controller.destroy();
    }

    @Test
    public void aLinkedHeadUnitShowsOnOpening() {
        // Set before creation so that the screen opens in the connected state, showing the close
        // label.
        Constants.connectStatus = 1;
        ActivityController<ActivityAp> controller = Robolectric.buildActivity(ActivityAp.class).setup();
        ActivityAp ap = controller.get();
        assertEquals(ap.getString(R.string.ap_connect_succes), ((TextView) ap.findViewById(R.id.tvApStatus)).getText().toString());
        assertEquals("关闭热点", ((Button) ap.findViewById(R.id.btnOpenAp)).getText().toString());
        controller.destroy();
    }
}
