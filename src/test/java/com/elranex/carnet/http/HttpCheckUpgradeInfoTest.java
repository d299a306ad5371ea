/*
 * Runs HttpCheckUpgradeInfo against StandIn and waits on the main looper for its observer's
 * answer. The phone's version comes from the package manager. The head unit's version comes from
 * the vtSyncInfo preference that setUp writes. Each test sets those two versions and checks which
 * apkType entries the answer holds. An entry is present only when the offered version is newer.
 */
package com.elranex.carnet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

/** Job: the upgrade check against the cloud stand-in: what it offers for the phone and the head unit. */
@RunWith(RobolectricTestRunner.class)
public class HttpCheckUpgradeInfoTest {

	private Application app;

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clears the app's SD folder, so files left by an earlier test cannot affect the check.
		FileUtils.delFolder(ConfigBase.CARNET_SD_FOLDER);
		// the head unit's info, as the head-unit sync stores it
		PreferencesUtil.getInstance(app).putString("vtSyncInfo",
				"{\"type\":\"AVN\",\"osType\":\"ANDROID\",\"version\":\"3.0.5\",\"packageName\":\"com.quarero.carnet.vt\"}");
	}

	@After
	public void tearDown() {
		// The network controller is a singleton, so it is stopped to keep it from running on into
		// the next test.
		NetworkStatusController.getInstance(app).stop();
	}

	@Test
	public void newerVersionsAreOffered() throws Exception {
		UpgradeInfoList list = check();
		assertEquals("3.03.160620.1", find(list, "MOBILE").getVersion());
		UpgradeInfo avn = find(list, "AVN");
		// The head unit reports 3.0.5 in setUp, so 3.1.0 is offered with a download URL.
		assertEquals("3.1.0", avn.getVersion());
		assertTrue(avn.getDownloadUrl().startsWith("http://mg.vehicle-cloud.example/"));
		assertNotNull(find(list, "PLUGIN"));
	}

	@Test
	public void noNewerVersionIsNotOffered() throws Exception {
		// The installed version name becomes the offered one, and the head unit reports 3.1.0.
		// Equal versions give neither a MOBILE nor an AVN entry.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.03.160620.1";
		PreferencesUtil.getInstance(app).putString("vtSyncInfo",
				"{\"type\":\"AVN\",\"osType\":\"ANDROID\",\"version\":\"3.1.0\",\"packageName\":\"com.quarero.carnet.vt\"}");
		UpgradeInfoList list = check();
		assertNull(find(list, "MOBILE"));
		assertNull(find(list, "AVN"));
	}

	private UpgradeInfoList check() throws InterruptedException {
		final AtomicReference<UpgradeInfoList> got = new AtomicReference<UpgradeInfoList>();
		// No other call follows, so the request is under way once the instance exists and its
		// observer is added.
		HttpCheckUpgradeInfo check = new HttpCheckUpgradeInfo(app);
		check.addObserver(new HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver() {
			@Override
			public void OnResponse(UpgradeInfoList upgradeInfoList) {
				got.set(upgradeInfoList);
			}
		});
		// Idles the looper so a response posted there reaches OnResponse. It polls 200 times with
		// 50 ms sleeps, about ten seconds. The AtomicReference makes the value set on the
		// delivering thread visible to this loop.
		for (int i = 0; i < 200 && got.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("answer from checkUpgradeInfo", got.get());
		return got.get();
	}

	/**
	 * Returns the first entry with that apkType, or null when there is none.
	 */
	private static UpgradeInfo find(UpgradeInfoList list, String type) {
		for (UpgradeInfo info : list.getUpgradeInfoList()) {
			if (type.equals(info.getApkType())) {
				return info;
			}
		}
		return null;
	}
}
