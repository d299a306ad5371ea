/*
 * Checks that creating the HttpGetProfile singleton for a device with no stored token registers
 * it. The test clears the token, sets a fresh ANDROID_ID, then pumps the main looper until a token
 * appears in preferences. It compares that token with the tokens.properties file under
 * CloudEndpoints.storeDir() and expects a heartbeat frequency of 30 and a getprofiledone
 * broadcast. StandIn.start() runs once before any test, and tearDown stops the
 * NetworkStatusController singleton after each one.
 */
package com.elranex.carnet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import standin.CloudEndpoints;
import standin.StandIn;

/** Job: profile registration against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpGetProfileTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		NetworkStatusController.getInstance(RuntimeEnvironment.getApplication()).stop();
	}

	@Test
	public void newDeviceGetsTokenKeptByCloud() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferencesUtil pref = PreferencesUtil.getInstance(app);
		// Without this, a token left by an earlier test would end the wait below at once.
		pref.remove("token");
		// a new device: its id, as every phone has one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));

		HttpGetProfile.getInstance(app);
		// Waits at most 200 rounds of 50 ms, about 10 s, and runs pending main-looper work each
		// round so that posted results can reach preferences.
		for (int i = 0; i < 200 && pref.getString("token").isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		String token = pref.getString("token");
		Properties kept = new Properties();
		FileInputStream in = new FileInputStream(new File(CloudEndpoints.storeDir(), "tokens.properties"));
		kept.load(in);
		in.close();
		// The token must be non-empty and also one of the values kept in the file, so a token set
		// only on the phone fails.
		assertTrue("token stored: " + token, !token.isEmpty() && kept.containsValue(token));
		assertEquals(30, pref.getInt("heartBeatFrequence", 0));
		boolean broadcast = false;
		// Checks every broadcast the app sent; the |= keeps the flag true once any intent matches.
		for (Intent it : shadowOf(app).getBroadcastIntents()) {
			broadcast |= "com.elranex.carnet.ad.getprofiledone".equals(it.getAction());
		}
		assertTrue("getprofiledone sent", broadcast);
	}
}
