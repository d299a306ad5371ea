/*
 * Checks WifiApManager and WifiClientManager against Robolectric's Wi-Fi service, extended by a
 * shadow that reports whatever hotspot state the test sets. Callbacks from both managers append
 * strings to one list, and each test compares that whole list, so the number and order of reports
 * are part of every check. WifiUtils' singleton is cleared before each test so it is rebuilt for
 * the current application.
 */
package com.elranex.carnet.wifisdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.elranex.carnet.wifisdk.interf.IConnectApListener;
import com.elranex.carnet.wifisdk.interf.ICreateWifiApListener;
import com.elranex.carnet.wifisdk.interf.ISearchWifiApListener;
import com.quarero.carnet.common.util.WifiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Hotspot and hotspot client through Robolectric's Wi-Fi service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiManagersTest.ShadowApWifiManager.class)
public class WifiManagersTest {

	/** Robolectric's Wi-Fi service, plus the hotspot state that the system reports. */
	@Implements(WifiManager.class)
	public static class ShadowApWifiManager extends ShadowWifiManager {
		/**
		 * Static, so it is shared by every shadowed WifiManager in the test. createAp sets it
		 * before each request.
		 */
		static int apState;

		@Implementation
		protected int getWifiApState() {
			return apState;
		}
	}

	private Application app;
	private WifiManager wifi;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Otherwise the singleton could keep state from an earlier test's application.
		ReflectionHelpers.setStaticField(WifiUtils.class, "mInstance", null);
		wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
	}

	/** Asks for the hotspot and waits for its report (and for any second one). */
	private void createAp(int apState, String apSsid) throws Exception {
		ShadowApWifiManager.apState = apState;
		WifiConfiguration ap = new WifiConfiguration();
		ap.SSID = apSsid;
		wifi.setWifiApConfiguration(ap);
		new WifiApManager(app).createWifiAp(new ICreateWifiApListener() {
			@Override
			public void success(String ssid) {
				results.add("success " + ssid);
			}

			@Override
			public void onFail(int code, String message) {
				results.add(code + " " + message);
			}
		});
		int before = results.size();
		for (int i = 0; i < 100 && results.size() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hotspotTurnsWifiOffAndReportsItsNameOnce() throws Exception {
		wifi.setWifiEnabled(true);
		// The hotspot configuration carries the expected name. The result is one success report
		// with that name, and Wi-Fi ends up disabled.
		createAp(13, "CarnetAp_" + Build.BRAND);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(Arrays.asList("success CarnetAp_" + Build.BRAND), results);
	}

	@Test
	public void hotspotFailuresCarryTheirStrings() throws Exception {
		createAp(4, null);
		createAp(13, "OtherAp");
		// Each call adds exactly one report. State 4 with no name gives code 0; the same state as
		// the success case but a different name gives code 1.
		assertEquals(Arrays.asList("0 您的设备不支持创建热点", "1 创建热点失败"), results);
	}

	@Test
	public void clientFindsCarnetHotspotsAndConnectsToOne() throws Exception {
		ScanResult car = new ScanResult();
		car.SSID = "CarnetAp_car";
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		// The scan holds one unrelated network. Only the CarnetAp_ name comes back from searchAp.
		shadowOf(wifi).setScanResults(Arrays.asList(home, car));
		WifiClientManager client = new WifiClientManager(app);
		client.init();
		client.searchAp(new ISearchWifiApListener() {
			@Override
			public void onTimeOut() {
				results.add("timeout");
			}

			@Override
			public void success(List<String> wifiList) {
				results.add(wifiList.toString());
			}
		});
		// A single idle is enough for the search result to be reported.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("[CarnetAp_car]"), results);

		client.connectAp("CarnetAp_car", new IConnectApListener() {
			@Override
			public void onSuccess() {
				results.add("connected");
			}
		});
		// connectAp adds a configuration whose SSID is in quotes, as WifiConfiguration expects,
		// and enables that same network id.
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"CarnetAp_car\"", added.SSID);
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// the system joins the network and says so
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"CarnetAp_car\"");
		shadowOf(wifi).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("[CarnetAp_car]", "connected"), results);
		client.destory();
	}
}
