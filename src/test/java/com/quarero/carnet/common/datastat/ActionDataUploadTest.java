/*
 * Drives one usage-statistics record end to end under Robolectric. The test sets a fresh
 * ANDROID_ID, has MobileActionMonitor write one action file, and has ActionDataUpload send that
 * folder. It then waits until the local file is gone and unzips what CloudEndpoints stored to find
 * this run's record. Finally it checks the record's line format and that logs/zip is left empty.
 */
package com.quarero.carnet.common.datastat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import standin.CloudEndpoints;
import standin.StandIn;

/** Job: usage stats, from a recorded action to the cloud's upload store. */
@RunWith(RobolectricTestRunner.class)
public class ActionDataUploadTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void recordedActionReachesTheCloud() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A nanoTime hex string gives each run its own id, so a record left in the upload store by
		// an earlier run is not mistaken for this one.
		String mobileId = Long.toHexString(System.nanoTime());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, mobileId);
		FileUtils.delFolder(ConfigBase.CARNET_SD_FOLDER);

		new MobileActionMonitor(app).recordActionMonitor(MobileActionEvent.ABOUT_IN);
		File stats = new File(StatUtil.STAT_PATH + "logs/" + MobileActionMonitor.FOLDER);
		// One recorded action gives one file; any older file left in the folder would break this
		// count.
		assertEquals(1, stats.list().length);

		// what ActivityMain's network observer does on Wi-Fi
		new ActionDataUpload(app).uploadActionData("http://mg.vendor-portal.example/tcn-mg/m/telematics/mglog/sendLogFile", MobileActionMonitor.FOLDER);
		// Polls up to 200 times, 50 ms apart (about 10 seconds). Each round drains the main looper
		// so work posted there can run, and polling stops once the folder is empty.
		for (int i = 0; i < 200 && stats.list().length > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("uploaded file deleted", 0, stats.list().length);

		String received = null;
		// The store may hold zips from other runs; only one whose text holds this run's id counts,
		// and if several do, the last one listed wins.
		for (File f : CloudEndpoints.uploadDir().listFiles()) {
			String text = unzip(f);
			if (text.contains(mobileId)) {
				received = text;
			}
		}
		// The null check comes first, so a missing record fails with this message rather than with
		// a NullPointerException on the next line.
		assertTrue("record in the cloud's store", received != null && received.startsWith("MobileAction|60||" + mobileId + "|"));
		assertTrue(received.contains("|ABOUT_IN|"));
		assertFalse(new File(StatUtil.STAT_PATH + "logs/zip").list().length > 0);
	}

	/**
	 * Reads the first zip entry only and decodes it as UTF-8; a zip with no entries gives an empty
	 * string.
	 */
	private static String unzip(File f) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (in.getNextEntry() == null) {
				return "";
			}
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
