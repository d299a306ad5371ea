/*
 * Runs IdentifyManager.getIdentifyDataFromUrl on a worker thread against StandIn. It then compares
 * the partner_name_dictionary table in identify.db with the partnerNameDictionaries array of
 * cloud/partner_dictionary.json. Last, it checks the identify code the manager builds afterwards.
 */
package com.quarero.carnet.common.identify;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** Job: the identify code's dictionary, fetched from the cloud and kept in identify.db. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyManagerTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@Test
	public void dictionaryIsKeptAndCodeBuilt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final IdentifyManager manager = new IdentifyManager(app);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				manager.getIdentifyDataFromUrl();
			}
		});
		t.start();
		// join gives up after 20 seconds even if the fetch is still running, so a slow fetch shows
		// up as a table mismatch rather than a hang.
		t.join(20000);

		// the reply's rows after the first, in order
		JSONArray sent = new JSONObject(StandIn.readData("cloud/partner_dictionary.json")).getJSONArray("partnerNameDictionaries");
		List<String> expected = new ArrayList<String>();
		// Starts at index 1, so every row except the first is expected, in the reply's order, each
		// written as type/code.
		for (int i = 1; i < sent.length(); i++) {
			expected.add(sent.getJSONObject(i).getString("type") + "/" + sent.getJSONObject(i).getString("code"));
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("identify.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Ordered by identify_id so the rows can be compared with the reply's order.
		Cursor c = db.rawQuery("SELECT identify_type, identify_code FROM partner_name_dictionary ORDER BY identify_id", null);
		List<String> kept = new ArrayList<String>();
		while (c.moveToNext()) {
			kept.add(c.getString(0) + "/" + c.getString(1));
		}
		c.close();
		db.close();
		// List equality compares element by element, so a missing, extra or reordered row fails
		// the test.
		assertEquals(expected, kept);

		// software V, product V, Android, chip and solution provider of the manifest's D000, platform 0, maker M000, version
		assertEquals("VVA000000D0000M000302160513", manager.getIdentifyCode());
	}
}
