/*
 * Exercises the violation-query flow across QueryActivity, SelectCityActivity,
 * SelectVechileTypeActivity, QueryResultActivity and VechileListActivity, with StandIn started
 * before each test. Robolectric does not chain activities, so each screen is built from the intent
 * the previous one started, and picker and edit results are handed back through receiveResult.
 * Background loading is awaited with waitFor, which idles the main looper between checks; a query
 * counts as finished once QueryResultActivity's mProgressDialog field is null. Tests that
 * overwrite the static Utils.APP_SECRET or Utils.API_BASE_URL rely on tearDown restoring the
 * values captured when the test instance was created.
 */
package com.elranex.carnet.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.elranex.carnet.violation.data.Vechile;
import com.elranex.carnet.violation.data.VechileManager;
import com.elranex.carnet.violation.utils.Utils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** The violation jobs from QueryActivity (as ActivityHome starts it) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViolationJobsTest {

	/**
	 * Captured at construction, before any test body changes the static field, so tearDown can put
	 * the original value back.
	 */
	private final String mSecret = Utils.APP_SECRET;
	private final String mBase = Utils.API_BASE_URL;

	@Before
	public void setUp() throws Exception {
		// Started before every test. The city, model and query requests below depend on it.
		StandIn.start();
	}

	@After
	public void tearDown() {
		// Without this restore, the wrong secret or the unreachable URL set by one test would
		// carry over into later tests in the same JVM.
		Utils.APP_SECRET = mSecret;
		Utils.API_BASE_URL = mBase;
	}

	@Test
	public void addVechileWithCityAndModelQueriesListsTotalsAndSaves() throws Exception {
		QueryActivity form = Robolectric.buildActivity(QueryActivity.class, new Intent()).setup().get();
		// Beijing is picked without a sub-city, so the province name itself becomes the form's
		// city.
		pickCity(form, "北京", null);
		// 奥迪's models come in two sections: [header, A4L, A6L, header, Q7]
		pickModel(form, "奥迪", 4);
		assertEquals("奥迪 奥迪Q7", text(form, R.id.tv_vechile_type));
		// A lower-case plate is entered. The saved record below reads "京A12345", so the plate is
		// stored upper-cased and with its province prefix.
		QueryResultActivity result = submit(form, "a12345", "EC123456");

		ListView list = (ListView) result.findViewById(R.id.query_result_list);
		// Three records come back, and the summary line reports the same count.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("共 3 条违章", text(result, R.id.v_summary));
		// A successful query saves the vehicle. One query gives exactly one stored record.
		List<Vechile> saved = new VechileManager(result).getVechiles();
		assertEquals(1, saved.size());
		Vechile v = saved.get(0);
		assertEquals("京A12345", v.vechileNo);
		assertEquals("3-450-5", v.vechileViolation);
		assertEquals("beijing", v.vechileApiKey);
		// The single extra field is stored as a JSON object keyed by "ecode".
		assertEquals("{\"ecode\":\"EC123456\"}", v.vechileParamVlaue);
		assertEquals("奥迪 奥迪Q7", v.vechileType);
	}

	@Test
	public void storedVechileIsListedEditedAndDeleted() throws Exception {
		QueryActivity form = Robolectric.buildActivity(QueryActivity.class, new Intent()).setup().get();
		// Jiangsu has a sub-city list, so Suzhou is picked from the second list.
		pickCity(form, "江苏", "苏州");
		// plate prefix from the province grid
		form.findViewById(R.id.tv_plate_province).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		// The grid position clicked is the index of "苏" in the vechile_plate_provinces string
		// array.
		shadowOf(grid).performItemClick(java.util.Arrays.asList(form.getResources().getStringArray(R.array.vechile_plate_provinces)).indexOf("苏"));
		assertEquals("苏", text(form, R.id.tv_plate_province));
		// The two values fill the first two parameter rows, so Suzhou's form has at least two
		// rows.
		submit(form, "E66666", "E12345", "V54321");

		// from the home entry again: the stored vehicle opens the list
		QueryActivity entry = Robolectric.buildActivity(QueryActivity.class, new Intent()).setup().get();
		// With a vehicle stored, a fresh QueryActivity finishes at once and starts the vehicle
		// list instead.
		assertTrue(entry.isFinishing());
		Intent toList = shadowOf(entry).getNextStartedActivity();
		final VechileListActivity listActivity = Robolectric.buildActivity(VechileListActivity.class, toList).setup().get();
		final ListView list = (ListView) listActivity.findViewById(R.id.vechile_list);
		// The list fills asynchronously, so the test waits until the one stored vehicle appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// Gives the list a size (480 x 800) before its first row is built and clicked.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		TextView count = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vechile_violations);
		// The row shows the violation count from the query that saved this vehicle.
		assertEquals("违章 1 次", count.getText().toString());

		// tap: query again, then edit to a plate the API has no records for
		shadowOf(list).performItemClick(0);
		QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class,
				shadowOf(listActivity).getNextStartedActivity()).setup().get();
		awaitQuery(result);
		result.findViewById(R.id.btnEdit).performClick();
		Intent toEdit = shadowOf(result).getNextStartedActivity();
		QueryActivity edit = Robolectric.buildActivity(QueryActivity.class, toEdit).setup().get();
		assertEquals("E66666", text(edit, R.id.et_vechile_no));
		((EditText) edit.findViewById(R.id.et_vechile_no)).setText("E00000");
		edit.findViewById(R.id.btn_query).performClick();
		// The edit form's result goes back to the same QueryResultActivity, which queries again
		// for the new plate. awaitQuery then waits for that second query.
		shadowOf(result).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		awaitQuery(result);
		ListView none = (ListView) result.findViewById(R.id.query_result_list);
		// With no records the adapter stays null, and the list's empty view shows the no-violation
		// text.
		assertNull(none.getAdapter());
		assertEquals("恭喜，没有违章记录", ((TextView) none.getEmptyView()).getText().toString());
		assertEquals(android.view.View.VISIBLE, none.getEmptyView().getVisibility());
		assertEquals("共 0 条违章", text(result, R.id.v_summary));
		List<Vechile> saved = new VechileManager(result).getVechiles();
		// The edit replaced the stored record rather than adding one: there is still a single
		// vehicle, now with the new plate and the prefix kept.
		assertEquals(1, saved.size());
		assertEquals("苏E00000", saved.get(0).vechileNo);
		assertEquals("0-0-0", saved.get(0).vechileViolation);

		// long press: delete after the confirm; the empty list hands over to the add form
		Robolectric.buildActivity(VechileListActivity.class, toList).setup();
		// Calls the long-click listener directly rather than simulating a gesture. Position 0 is
		// the only vehicle.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.base_dialog_right).performClick();
		// After the confirmed delete leaves no vehicles, the list activity finishes and starts
		// QueryActivity, as asserted below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listActivity.isFinishing();
			}
		});
		assertEquals(0, new VechileManager(listActivity).getVechileCount());
		assertEquals(QueryActivity.class.getName(), shadowOf(listActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongSignIsRefusedWithTheApiMessage() throws Exception {
		QueryActivity form = Robolectric.buildActivity(QueryActivity.class, new Intent()).setup().get();
		pickCity(form, "北京", null);
		// Changed only after the city has been picked, so only the query that follows is signed
		// with the wrong secret.
		Utils.APP_SECRET = "not-the-app-secret";
		QueryResultActivity result = submit(form, "A12345", "EC123456");
		// The toast shows the message text from the refused request, and no result list is built.
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) result.findViewById(R.id.query_result_list)).getAdapter());
	}

	@Test
	public void cityFieldsAreRequiredBeforeQuerying() throws Exception {
		QueryActivity form = Robolectric.buildActivity(QueryActivity.class, new Intent()).setup().get();
		// Nothing has been filled in yet, so the click starts no activity.
		form.findViewById(R.id.btn_query).performClick();
		assertNull(shadowOf(form).getNextStartedActivity());
		pickCity(form, "江苏", "南京");
		LinearLayout params = (LinearLayout) form.findViewById(R.id.ll_params);
		// Nanjing's form has exactly one parameter row.
		assertEquals(1, params.getChildCount());
		((EditText) form.findViewById(R.id.et_vechile_no)).setText("A11111");
		form.findViewById(R.id.btn_query).performClick();
		// Only the plate is filled in, so the empty required row is named in a toast and no query
		// is started.
		assertEquals("请填写车架号（后6位）", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void unreachableApiEndsTheCityLoading() throws Exception {
		// A loopback address on port 1, where the city request is expected to fail to connect.
		Utils.API_BASE_URL = "http://127.0.0.1:1/peccancy";
		final SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, new Intent()).setup().get();
		// waitFor fails after 20 seconds if the list never appears. This checks that a failed load
		// still ends with an empty city list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cities.findViewById(R.id.city_list) != null;
			}
		});
		assertEquals(0, ((ListView) cities.findViewById(R.id.city_list)).getCount());
	}

	// ---- steps through the app's own screens ----

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the city picker from the form and waits until its province list has items. It clicks
	 * the province and, when city is non-null, the city in the sub list, then returns the picker's
	 * result to the form. The form's city field must then show the city, or the province when city
	 * is null. indexOf fails the test if a name is missing.
	 */
	private static void pickCity(QueryActivity form, String province, String city) throws Exception {
		form.findViewById(R.id.tv_city).performClick();
		Intent it = shadowOf(form).getNextStartedActivity();
		final SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, it).setup().get();
		final ListView provinces = (ListView) picker.findViewById(R.id.city_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.findViewById(R.id.city_list) != null
						&& ((ListView) picker.findViewById(R.id.city_list)).getCount() > 0;
			}
		});
		ListView list = (ListView) picker.findViewById(R.id.city_list);
		shadowOf(list).performItemClick(indexOf(list, province));
		if (city != null) {
			ListView sub = (ListView) picker.findViewById(R.id.sub_city_list);
			shadowOf(sub).performItemClick(indexOf(sub, city));
		}
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(it, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(city != null ? city : province, text(form, R.id.tv_city));
	}

	/**
	 * Follows the same handover for the model picker. Brands are matched on vechileTypeSeries; the
	 * last match wins, and the index stays -1 when nothing matches. rawSubPosition is a raw list
	 * position that counts section header rows.
	 */
	private static void pickModel(QueryActivity form, String brand, int rawSubPosition) throws Exception {
		form.findViewById(R.id.tv_vechile_type).performClick();
		Intent it = shadowOf(form).getNextStartedActivity();
		final SelectVechileTypeActivity picker = Robolectric.buildActivity(SelectVechileTypeActivity.class, it).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.findViewById(R.id.city_list) != null
						&& ((ListView) picker.findViewById(R.id.city_list)).getCount() > 0;
			}
		});
		ListView brands = (ListView) picker.findViewById(R.id.city_list);
		int index = -1;
		for (int i = 0; i < brands.getCount(); i++) {
			if (brand.equals(((com.elranex.carnet.violation.data.VechileType) brands.getItemAtPosition(i)).vechileTypeSeries)) {
				index = i;
			}
		}
		shadowOf(brands).performItemClick(index);
		ListView sub = (ListView) picker.findViewById(R.id.sub_city_list);
		shadowOf(sub).performItemClick(rawSubPosition);
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(it, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/**
	 * Sets the plate and fills parameter rows in order. More values than rows would fail, because
	 * getChildAt returns null past the last child. It then asserts that a QueryResultActivity
	 * intent was started, builds that activity and waits for its query to finish.
	 */
	private static QueryResultActivity submit(QueryActivity form, String no, String... params) throws Exception {
		((EditText) form.findViewById(R.id.et_vechile_no)).setText(no);
		LinearLayout rows = (LinearLayout) form.findViewById(R.id.ll_params);
		for (int i = 0; i < params.length; i++) {
			((EditText) rows.getChildAt(i).findViewById(R.id.param_value)).setText(params[i]);
		}
		form.findViewById(R.id.btn_query).performClick();
		Intent it = shadowOf(form).getNextStartedActivity();
		assertNotNull(it);
		QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, it).setup().get();
		awaitQuery(result);
		return result;
	}

	/** the query ends when its progress dialog is gone */
	private static void awaitQuery(final QueryResultActivity result) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ReflectionHelpers.getField(result, "mProgressDialog") == null;
			}
		});
	}

	/**
	 * Finds an item by City.pName; the first match wins. fail throws an AssertionError, so the
	 * return after it is never reached.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((com.elranex.carnet.violation.data.City) list.getItemAtPosition(i)).pName)) {
				return i;
			}
		}
		fail("no " + name);
		return -1;
	}

	/**
	 * Idles the main looper before each check so posted callbacks run first, then sleeps 20 ms
	 * between rounds. It fails after 20 seconds, and any exception from the condition propagates.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
