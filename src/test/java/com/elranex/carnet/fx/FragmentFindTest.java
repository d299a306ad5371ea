/*
 * Tests the Find tab's plug-in list and the DownloadService it starts. The first test hosts
 * ActivityFind under a plain Activity whose only view is a hidden BadgeView, polls the main looper
 * until the list holds the row 车载音乐, then clicks its button. Robolectric only records the service
 * start, so the test builds DownloadService from that intent and polls again for the install
 * activity. The second test starts the service by hand for a package the cloud lacks and waits for
 * the cancel broadcast. Both tests use rowOf to find a row by app name, and tearDown stops the
 * NetworkStatusController singleton after each test.
 */
package com.elranex.carnet.fx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.ActivityFind;

import com.elranex.carnet.R;
import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.service.DownloadService;
import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.view.BadgeView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import standin.StandIn;

/** Job: the Find tab lists the plug-ins, downloads one from the cloud and offers it for install. */
@RunWith(RobolectricTestRunner.class)
public class FragmentFindTest {

	/**
	 * Runs once before any test of the class; the first test reads the expected package bytes from
	 * StandIn.dataDir().
	 */
	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		// The controller is reached through getInstance, so it outlives a single test; stopping it
		// keeps its work out of the next test.
		NetworkStatusController.getInstance(RuntimeEnvironment.getApplication()).stop();
	}

	@Test
	public void newPlugInDownloadsAndIsOfferedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Emptying the folder means an apk left by an earlier run cannot pass the file checks
		// below.
		FileUtils.delFolder(ConfigBase.CARNET_SD_FOLDER);
		// the tab host (ActivityMain) with its Find badge
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BadgeView badge = new BadgeView(host);
		badge.setId(R.id.id_badge_find);
		badge.setVisibility(View.GONE);
		host.setContentView(badge);
		ActivityController<ActivityFind> tab = Robolectric.buildActivity(ActivityFind.class);
		// The parent is set before setup() so the badge on the host is reachable when the tab
		// starts; the VISIBLE check below shows the tab found it.
		shadowOf(tab.get()).setParent(host);
		Activity find = tab.setup().get();

		ListView list = (ListView) find.findViewById(R.id.lvFind);
		int row = -1;
		// Up to 200 rounds of 50 ms, about 10 s; each round idles the main looper so results
		// posted from background work reach the adapter.
		for (int i = 0; i < 200 && row < 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			row = rowOf(list.getAdapter(), "车载音乐");
			Thread.sleep(50);
		}
		assertTrue("the cloud's new plug-in is listed", row >= 0);
		assertEquals("3 rows: the asset's two and the new one", 3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, badge.getVisibility());

		View item = list.getAdapter().getView(row, null, list);
		TextView button = (TextView) item.findViewById(R.id.tvNew);
		assertEquals("启用", button.getText().toString());
		// Clearing first makes getNextStartedService return the start caused by this click, not an
		// earlier one.
		shadowOf(app).clearStartedServices();
		button.performClick();

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds it from the
		// captured intent and delivers one start with flags 0 and startId 1.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File apk = new File(ConfigBase.getUpgradePath() + "车载音乐.apk");
		Intent install = null;
		for (int i = 0; i < 200 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull("install offered", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved apk must match the cloud file byte for byte, not merely exist.
		assertArrayEquals(Files.readAllBytes(new File(StandIn.dataDir(), "cloud/files/plugin-music-1.0.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(UpgradeInfo.State.Downloaded, ((UpgradeInfo) list.getAdapter().getItem(rowOf(list.getAdapter(), "车载音乐"))).getState());

		// the service and the tab leave no receiver behind
		service.destroy();
		// Stopping and destroying the tab, after destroying the service, must unregister every
		// receiver for the download-finished action.
		tab.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadService.ACTION_DOWNLOAD_FINISH)));
	}

	/** A package that the cloud no longer has is reported as failed, not saved and offered for install. */
	@Test
	public void missingPackageIsNotOfferedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UpgradeInfo info = new UpgradeInfo("车载导航", "com.example.navi", "1.0", 0,
				"http://mg.vehicle-cloud.example/tcn-mg/m/telematics/mg/files/gone.apk");
		Intent start = new Intent(app, DownloadService.class).putExtra("UpgradeInfo", info).putExtra("id", 0);
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		boolean cancelled = false;
		// getBroadcastIntents keeps every intent sent so far, so each round rescans them all; the
		// |= keeps the flag true once a cancel is seen.
		for (int i = 0; i < 200 && !cancelled; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent it : shadowOf(app).getBroadcastIntents()) {
				cancelled |= DownloadService.ACTION_DOWNLOAD_CANCEL.equals(it.getAction());
			}
			Thread.sleep(50);
		}
		assertTrue(cancelled);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(new File(ConfigBase.getUpgradePath() + "车载导航.apk").exists());
	}

	/**
	 * A null adapter gives -1 instead of failing, because the list can lack an adapter while the
	 * first test is still polling; the first matching row wins.
	 */
	private static int rowOf(ListAdapter adapter, String name) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (name.equals(((UpgradeInfo) adapter.getItem(i)).getAppName())) {
				return i;
			}
		}
		return -1;
	}
}
