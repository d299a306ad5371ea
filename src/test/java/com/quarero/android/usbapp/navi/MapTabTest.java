/*
 * Tests ActivityMapMain from its start with a GPS fix set before the activity is built. setUp
 * starts StandIn, enables the GPS provider, simulates the fix, builds the activity and runs 500 ms
 * of main-looper time. The helpers advance the looper clock with idleFor, look up fragments by
 * tag, views inside them and views in the latest dialog, and send clicks, keyword searches and
 * taps on the map view, each followed by a short idle. The tests cover centring and weather, zoom
 * limits and traffic, paged keyword search, switching the search city, favourites, uncollecting,
 * and a simulated guidance run checked through its broadcasts. Where work runs off the main
 * thread, loops mix Thread.sleep with idle until a result shows.
 */
package com.quarero.android.usbapp.navi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.quarero.android.usbapp.navi.view.pullrefresh.PullToRefreshListView;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** The map tab from its start, with a GPS fix at Tian'anmen. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * Coordinates in degrees; the map works in units of 1e-5 degree, as the Point built in the
     * first test shows.
     */
    static final double LON = 116.39748, LAT = 39.90882;
    Application app;
    ActivityMapMain map;

    @Before
    public void setUp() throws Exception {
        // Started before every test, before the activity and its lookups begin.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(LON);
        fix.setLatitude(LAT);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the activity is built, so it is already there when the
        // activity starts.
        shadowOf(lm).simulateLocation(fix);
        map = Robolectric.buildActivity(ActivityMapMain.class).setup().get();
        // 500 ms of looper time lets the location callback and the start-up work posted by the
        // activity run.
        idle(500);
    }

    void idle(long ms) {
        // idleFor moves the looper's clock forward and runs every task due in that span, so these
        // waits cost looper time, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Fragment fg(String tag) {
        idle(50); // a frame: views laid out
        return map.getSupportFragmentManager().findFragmentByTag(tag);
    }

    View find(String tag, int id) {
        // The fragment with this tag must be added, or fg returns null and this fails.
        return fg(tag).getView().findViewById(id);
    }

    View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the dialog opened last is searched, so this holds only right after the click that
        // opened it.
        return d.findViewById(id);
    }

    void click(View v) {
        v.performClick();
        idle(10);
    }

    void search(String key) {
        ((EditText) find("tag_search", R.id.etSearch)).setText(key);
        click(find("tag_search", R.id.tvSearch));
    }

    ListView results() {
        return ((PullToRefreshListView) find("tag_search_resut_list", R.id.pull_refresh_list)).getRefreshableView();
    }

    void tapMapCentre() {
        View v = map.findViewById(R.id.mapView);
        // With the fix at the world centre, a tap at the view's middle picks the fix's place.
        tapMap(v.getWidth() / 2f, v.getHeight() / 2f);
    }

    void tapMap(float x, float y) {
        View v = map.findViewById(R.id.mapView);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down at the same point 50 ms later, so the view takes it as a tap
        // rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    @Test
    public void opensCentredOnTheFixNamesItsCityAndShowsTheWeather() throws Exception {
        // Each coordinate is scaled by 1e5 and cast to int, which truncates the fraction.
        Point here = new Point((int) (LON * 1e5), (int) (LAT * 1e5));
        assertEquals(here, map.mRenderer.getWorldCenter());
        assertEquals(here.x, PreferencesUtil.getInstance(app).getInt("loaction_x", 0));
        assertTrue(map.isLocation);
        assertEquals("北京市", map.curCityName);
        assertEquals(101, map.curCityId);
        assertEquals("东长安街", map.curPostitionRoadName);
        TextView temp = (TextView) map.findViewById(R.id.tvCurTemp);
        // The weather arrives off the main thread: up to 100 rounds of 20 ms of sleep and 10 ms of
        // looper time.
        for (int i = 0; i < 100 && temp.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals("22℃", temp.getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.viewWeather).getVisibility());
        // After 4100 ms of looper time the weather panel has hidden itself again.
        idle(4100);
        assertEquals(View.GONE, map.findViewById(R.id.viewWeather).getVisibility());
    }

    @Test
    public void mapControlsZoomWithinLimitsAndKeepTraffic() {
        TextView scale = (TextView) map.findViewById(R.id.tvScale);
        // From 100m, three zoom-in clicks reach 20m and disable the button at the limit; one
        // zoom-out gives 50m and enables it again.
        assertEquals("100m", scale.getText().toString());
        View in = map.findViewById(R.id.ibEnlarge);
        for (int i = 0; i < 3; i++) {
            click(in);
        }
        assertEquals("20m", scale.getText().toString());
        assertFalse(in.isEnabled());
        click(map.findViewById(R.id.ibLessen));
        assertTrue(in.isEnabled());
        assertEquals("50m", scale.getText().toString());
        click(map.findViewById(R.id.ibCondition));
        assertTrue(map.mRenderer.isTmcEnabled());
        // The traffic switch is saved too, under KEY_ISLAST_TMCENABLED.
        assertTrue(PreferencesUtil.getInstance(app).getBoolean("KEY_ISLAST_TMCENABLED", false));
    }

    @Test
    public void keywordSearchPagesAndShowsNumberedMarks() {
        click(map.findViewById(R.id.tvSearch));
        search("加油站");
        ListView list = results();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("中国石化加油站(西单站)", ((com.ellaza.poiquery.PoiFavoriteInfo) list.getAdapter().getItem(0)).fav.name);
        // The keyword is saved first in the list that selectPoi(1) returns.
        List<Poi> history = new PoiDao(app).selectPoi(1);
        assertEquals("加油站", history.get(0).getName());
        // pull up: the second page holds the sixth station
        PullToRefreshListView pull = (PullToRefreshListView) find("tag_search_resut_list", R.id.pull_refresh_list);
        // Selecting row 4, the last of five, puts the list at its end, where an upward pull loads
        // the next page.
        list.setSelection(4); // scrolled to the end
        idle(50);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, a move to 300 and up at 100: an upward drag of 300 px.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
        idle(10);
        // One row after the pull shows the second page replaces the first instead of being
        // appended to it.
        assertEquals(1, list.getAdapter().getCount());
        click(find("tag_search_resut_list", R.id.btnMap));
        assertEquals(1, map.mRenderer.getAnnotations().size());
        // The mark's name carries its number, so the single result reads 1. before the station
        // name.
        assertEquals("1.中国石化加油站(三元桥站)", ((TextView) map.findViewById(R.id.tvPoiName)).getText().toString());
    }

    @Test
    public void unknownKeywordGivesNoResults() {
        click(map.findViewById(R.id.tvSearch));
        search("火星基地");
        assertEquals(0, results().getAdapter().getCount());
        assertEquals("无搜索结果", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnotherCityChangesWhereSearchLooks() {
        click(map.findViewById(R.id.tvSearch));
        // a first search in Beijing, shown on the map; its result page is kept for the next search
        search("加油站");
        assertEquals(5, results().getAdapter().getCount());
        click(find("tag_search_resut_list", R.id.btnMap));
        click(map.findViewById(R.id.tvSearch));
        click(find("tag_search", R.id.btnCityChoose));
        ExpandableListView citys = (ExpandableListView) find("tag_citys", R.id.exlvCity);
        assertEquals(4, citys.getExpandableListAdapter().getGroupCount());
        citys.expandGroup(2);
        // Only group 2 is expanded, so the flat positions are 0 and 1 for groups 0 and 1, 2 for
        // group 2 and 3 for its first child.
        citys.performItemClick(new View(map), 3, 0);
        idle(10);
        assertEquals("广州市", ((TextView) find("tag_search", R.id.btnCityChoose)).getText().toString());
        search("加油站");
        ListView list = results();
        // The same keyword now returns Guangzhou's two stations, where Beijing gave five.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((com.ellaza.poiquery.PoiFavoriteInfo) list.getAdapter().getItem(0)).fav.address.startsWith("广州市"));
    }

    @Test
    public void favouritePickedOnTheMapIsListedRenamedAndDeleted() {
        click(map.findViewById(R.id.btnTool));
        click(find("tag_tool", R.id.rellayFav));
        click(find("tag_fav", R.id.btnAddFav));
        // In the add dialog, viewMapSelect switches to picking on the map; a centre tap and
        // btnConfirm then take the fix's place.
        click(dialogView(R.id.viewMapSelect));
        tapMapCentre();
        click(map.findViewById(R.id.btnConfirm));
        ListView lv = (ListView) find("tag_fav", R.id.lvFav);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("天安门广场", ((Poi) lv.getAdapter().getItem(0)).getName());

        click(find("tag_fav", R.id.btnEditFav));
        View row = lv.getAdapter().getView(0, null, lv);
        click(row.findViewById(R.id.btnPoi));
        click(dialogView(R.id.viewRename));
        ((EditText) dialogView(R.id.etName)).setText("家");
        click(dialogView(R.id.btnOk));
        // The rename changes the shown name, while the list shows the place's name through
        // getName.
        assertEquals("家", new PoiDao(app).getFavPoi(null).get(0).getShowName());

        // moved on the map to a place of the same name: it is still a favourite
        row = lv.getAdapter().getView(0, null, lv);
        click(row.findViewById(R.id.btnPoi));
        click(dialogView(R.id.viewMapSelect));
        tapMapCentre();
        click(map.findViewById(R.id.btnConfirm));
        assertEquals(1, new PoiDao(app).getFavPoi(null).size());

        // another favourite of the same name elsewhere stays when this one is deleted
        Poi other = new PoiDao(app).getFavPoi(null).get(0);
        // A copy with another latitude makes two favourites of one name in different places.
        other.setLat("3991000");
        new PoiDao(app).insert(other);
        lv = (ListView) find("tag_fav", R.id.lvFav);
        click(find("tag_fav", R.id.btnEditFav));
        row = lv.getAdapter().getView(0, null, lv);
        // In edit mode the row's btnNavi, confirmed with btnOk, deletes this favourite.
        click(row.findViewById(R.id.btnNavi));
        click(dialogView(R.id.btnOk));
        assertEquals(0, lv.getAdapter().getCount());
        List<Poi> left = new PoiDao(app).getFavPoi(null);
        assertEquals(1, left.size());
        // Only the deleted favourite is gone; the copy with latitude 3991000 is left.
        assertEquals("3991000", left.get(0).getLat());
    }

    @Test
    public void resultsAndTappedPlacesAreUncollectedAlone() {
        click(map.findViewById(R.id.tvSearch));
        search("加油站");
        click(find("tag_search_resut_list", R.id.btnMap));
        uncollectLeavesTheOneElsewhere(map.findViewById(R.id.btnCollect)); // the results' bar
        // A tap away from the results opens the bar for a single place, read from the private
        // field otherPoiView.
        tapMap(10, 10); // a place off the results: its own bar
        uncollectLeavesTheOneElsewhere(org.robolectric.util.ReflectionHelpers.<View>getField(map, "otherPoiView").findViewById(R.id.btnCollect));
    }

    /** Collects the place, saves another favourite of its name elsewhere, and uncollects the place. */
    void uncollectLeavesTheOneElsewhere(View collect) {
        PoiDao dao = new PoiDao(app);
        // The first click collects the place, so getFavPoi then holds it.
        click(collect);
        Poi other = dao.getFavPoi(null).get(0);
        other.setLat("3991000");
        dao.insert(other);
        // The second click uncollects only the collected place; the copy of its name elsewhere
        // must stay.
        click(collect);
        List<Poi> left = dao.getFavPoi(null);
        assertEquals(1, left.size());
        assertEquals("3991000", left.get(0).getLat());
        // Clears what is left, so the next call starts with no favourites and again finds just one
        // after its first click.
        dao.deleteByType(0);
    }

    @Test
    public void routeToAResultRunsASimulatedGuidanceWithHudBroadcasts() throws Exception {
        click(map.findViewById(R.id.tvSearch));
        search("加油站");
        ListView list = results();
        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(R.id.btnNavi));
        click(find("tag_route", R.id.btnSystem));
        click(dialogView(R.id.rbFast));
        click(dialogView(R.id.cbAvoidHighSpeed));
        click(dialogView(R.id.btnOk));
        // The chosen route options are stored as these ints.
        assertEquals(2, PreferencesUtil.getInstance(app).getInt("key_RouteType", 0));
        assertEquals(1, PreferencesUtil.getInstance(app).getInt("key_AvoidType", 0));
        // Cleared so the counts below see only broadcasts sent during the simulated drive.
        shadowOf(app).clearBroadcastIntents();
        click(find("tag_route", R.id.linlaySimuNavi));
        // Starting the simulation saves the destination first in the list that selectPoi(2)
        // returns.
        assertEquals("中国石化加油站(西单站)", new PoiDao(app).selectPoi(2).get(0).getName());
        // After 3 s of looper time the guidance plate is shown.
        idle(3000);
        assertEquals(View.VISIBLE, map.findViewById(R.id.viewNaviPlate).getVisibility());
        // 200000 ms of looper time lets the whole simulated drive run to its end.
        idle(200000);
        List<String> hud = new ArrayList<String>();
        int tts = 0;
        for (Intent it : shadowOf(app).getBroadcastIntents()) {
            // HUD broadcasts carry a JSON string in the hud extra; the other action is counted as
            // a command sent.
            if ("com.leneye.carnet.map.data".equals(it.getAction())) {
                hud.add(it.getStringExtra("hud"));
            } else if ("com.ellaza.wedrive.action.COMMAND_SEND".equals(it.getAction())) {
                tts++;
            }
        }
        assertTrue(hud.size() > 5);
        JSONObject first = new JSONObject(hud.get(0));
        assertEquals("timaMapHud", first.getString("method"));
        assertEquals("Arrival", first.getString("icon"));
        // The first HUD message is timaMapHud with the Arrival icon, and the last one is naviStop.
        assertEquals("naviStop", new JSONObject(hud.get(hud.size() - 1)).getString("method"));
        assertTrue(tts >= 4);
        // At the end the car sits at the destination, in the same 1e-5-degree units as the map.
        Point dest = new Point(11637390, 3991120);
        assertEquals(dest, map.mapView.getCarPosition());
    }
}
