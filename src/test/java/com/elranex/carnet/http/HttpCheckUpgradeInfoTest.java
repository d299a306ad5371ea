package com.elranex.carnet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.elranex.carnet.upgrade.UpgradeManager;
import com.elranex.carnet.upgrade.model.ApkInfo;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

/** Job: the upgrade check against the cloud stand-in, kept by UpgradeManager as ActivityMain's observer does. */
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
		FileUtils.delFolder(ConfigBase.CARNET_SD_FOLDER);
		// the head unit's info, as the head-unit sync stores it
		PreferencesUtil.getInstance(app).putString("vtSyncInfo",
				"{\"type\":\"AVN\",\"osType\":\"ANDROID\",\"version\":\"3.0.5\",\"packageName\":\"com.quarero.carnet.vt\"}");
	}

	@After
	public void tearDown() {
		NetworkStatusController.getInstance(app).stop();
	}

	@Test
	public void newerVersionsAreOfferedAndKept() throws Exception {
		UpgradeInfoList list = check();
		UpgradeInfo mobile = find(list, "MOBILE");
		UpgradeInfo avn = find(list, "AVN");
		assertEquals("3.03.160620.1", mobile.getVersion());
		assertEquals("3.1.0", avn.getVersion());
		assertNotNull(find(list, "PLUGIN"));

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		UpgradeManager manager = new UpgradeManager(dm);
		manager.setCurVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		assertTrue(manager.addLastInfo(toApkInfo(mobile)));
		assertTrue(manager.addLastInfo(toApkInfo(avn)));
		// The head-unit package goes to the system download into <ext>/carnet/upgrade/. An app of
		// target SDK 22 may name that folder on a device; Robolectric's download manager allows
		// only the standard folders from SDK 29 on, so the queueing runs as on an older device.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			assertTrue(manager.addDownloadInfo(toApkInfo(avn)));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// a second answer with the same versions is not news
		assertFalse(manager.addLastInfo(toApkInfo(mobile)));

		UpgradeManager reloaded = new UpgradeManager(dm);
		assertEquals("3.03.160620.1", reloaded.getLastMobilePackageInfo().getVersion());
		ApkInfo queued = reloaded.getDownloadAVNPackageInfo();
		assertEquals(avn.getDownloadUrl(), shadowOf(shadowOf(dm).getRequest(queued.getId())).getUri().toString());
		assertTrue(avn.getDownloadUrl().startsWith("http://mg.vehicle-cloud.example/"));
	}

	@Test
	public void noNewerVersionIsNotOffered() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.03.160620.1";
		PreferencesUtil.getInstance(app).putString("vtSyncInfo",
				"{\"type\":\"AVN\",\"osType\":\"ANDROID\",\"version\":\"3.1.0\",\"packageName\":\"com.quarero.carnet.vt\"}");
		UpgradeInfoList list = check();
		assertNull(find(list, "MOBILE"));
		assertNull(find(list, "AVN"));
	}

	private UpgradeInfoList check() throws InterruptedException {
		final AtomicReference<UpgradeInfoList> got = new AtomicReference<UpgradeInfoList>();
		HttpCheckUpgradeInfo check = new HttpCheckUpgradeInfo(app);
		check.addObserver(new HttpCheckUpgradeInfo.ICheckUpgradeInfoObserver() {
			@Override
			public void OnResponse(UpgradeInfoList upgradeInfoList) {
				got.set(upgradeInfoList);
			}
		});
		for (int i = 0; i < 200 && got.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("answer from checkUpgradeInfo", got.get());
		return got.get();
	}

	private static UpgradeInfo find(UpgradeInfoList list, String type) {
		for (UpgradeInfo info : list.getUpgradeInfoList()) {
			if (type.equals(info.getApkType())) {
				return info;
			}
		}
		return null;
	}

	/** The copy ActivityMain's observer makes of a server entry. */
	private static ApkInfo toApkInfo(UpgradeInfo u) {
		ApkInfo a = new ApkInfo();
		a.setApkType(u.getApkType());
		a.setAppName(u.getAppName());
		a.setVersion(u.getVersion());
		a.setChanglog(u.getChanglog());
		a.setDownloadUrl(u.getDownloadUrl());
		a.setPackageName(u.getPackageName());
		a.setPkgSize(u.getPkgSize());
		return a;
	}
}
