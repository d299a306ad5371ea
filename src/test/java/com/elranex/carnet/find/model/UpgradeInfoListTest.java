/*
 * Parses the bundled find_default.json and a server list with UpgradeInfoList.parseJson, then
 * merges the server list into the local one. The assertions fix the merge rules: entries carrying
 * an apkType take no part, an INACTIVE plug-in is removed, and the app's own entry keeps its local
 * name and version. A plug-in seen for the first time is added as new and not installed, and the
 * merge reports true.
 */
package com.elranex.carnet.find.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quarero.carnet.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which the server's list changes the Find tab's plug-in list. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeInfoListTest {

	@Test
	public void serverListMergesIntoDefaults() {
		Application app = RuntimeEnvironment.getApplication();
		UpgradeInfoList local = UpgradeInfoList.parseJson(FileUtils.getStrFromAssets(app, "find_default.json"));
		// The server list has four entries: a MOBILE-typed entry for the app, a plain entry for
		// the app's own package, an INACTIVE recorder plug-in, and an ACTIVE music plug-in.
		UpgradeInfoList server = UpgradeInfoList.parseJson("{\"upgradeInfoList\":["
				+ "{\"appName\":\"CarNet\",\"packageName\":\"com.elranex.carnet\",\"apkType\":\"MOBILE\",\"version\":\"9.0\"},"
				+ "{\"appName\":\"x\",\"packageName\":\"com.elranex.carnet\",\"version\":\"9.0\",\"status\":\"ACTIVE\"},"
				+ "{\"appName\":\"行车记录仪\",\"packageName\":\"com.quarero.carnet.m.plugin.dr.mstar\",\"version\":\"1.1\",\"status\":\"INACTIVE\"},"
				+ "{\"appName\":\"车载音乐\",\"packageName\":\"com.quarero.carnet.m.plugin.music\",\"version\":\"1.0\",\"status\":\"ACTIVE\"}]}");

		assertTrue("a new plug-in raises the badge", local.mergeUpgradeList(app, server));

		// the head-unit/phone entries take no part; an inactive plug-in leaves; the app itself is not changed
		assertEquals(2, local.getUpgradeInfoList().size());
		assertNull(local.findBy("com.quarero.carnet.m.plugin.dr.mstar"));
		UpgradeInfo self = local.findBy("com.elranex.carnet");
		// The server's name "x" and version 9.0 for this package are ignored.
		assertEquals("违章查询", self.getAppName());
		assertEquals("3.02.160513.1", self.getVersion());
		UpgradeInfo added = local.findBy("com.quarero.carnet.m.plugin.music");
		assertTrue(added.isNew());
		assertEquals(UpgradeInfo.State.NotInstalled, added.getState());
	}
}
