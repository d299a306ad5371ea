/*
 * Stores one favourite, one navigation-history entry and one offline-map download record on the
 * phone side, then registers the four navi handlers. It starts ServerSocketThread and requests
 * each path on port 7100 through HeadUnitServerTest.body, and the answers must carry the stored
 * data. setUp nulls every handler singleton and TimaProxyFactory's instance, so registration
 * happens against this test's application. tearDown closes the server thread and waits up to 5
 * seconds for it to end.
 */
package com.quarero.android.usbapp.navi.manager;

import static com.elranex.carnet.service.HeadUnitServerTest.body;
import static org.junit.Assert.*;

import android.app.Application;

import com.elranex.carnet.service.HeadUnitServerTest;
import com.elranex.carnet.wifisdk.service.ServerSocketThread;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.quarero.android.usbapp.navi.db.DownloadDao;
import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.db.model.Poi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** 车机在 7100 上取导航收藏、历史目的地和离线包：答复来自手机上存的数据 */
@RunWith(RobolectricTestRunner.class)
public class NaviHeadUnitHandlersTest {
    private Application app;
    private ServerSocketThread server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TimaProxyFactory.mInstance = null;
        NaviHttpHandler.mInstance = null;
        NaviFavHttpHandler.mInstance = null;
        NaviHistoryHttpHandler.mInstance = null;
        ReflectionHelpers.setStaticField(OfflineMapListHttpHandler.class, "mInstance", null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
            server.join(5000);
        }
    }

    @Test
    public void favouritesHistoryAndOfflineAnswerFromStore() throws Exception {
        PoiDao dao = new PoiDao(app);
        Poi fav = poi("天安门", 0);
        fav.setShowName("家");
        dao.insertFav(fav);
        // Stored as history with type 2. The history answer holds exactly this one entry; the
        // favourite is not counted there.
        dao.insertNaviPoi(poi("西单", 2));
        DownloadModel dm = new DownloadModel();
        dm.setResId("1011");
        dm.setName("北京市");
        // Returned unchanged as the province entry's size in the offline answer.
        dm.setSize(585);
        dm.setStatus(5);
        dm.setStatusType(2);
        new DownloadDao(app).updateStatus(dm);

        // 与 ActivityMain 一样注册
        OfflineMapListHttpHandler.getInstance(app);
        NaviHttpHandler.getInstance(app);
        NaviFavHttpHandler.getInstance(app);
        NaviHistoryHttpHandler.getInstance(app);
        startServer();

        JSONObject f = new JSONObject(body("/getNavFavorites")).getJSONArray("list").getJSONObject(0);
        assertEquals("天安门", f.getString("name"));
        assertEquals("家", f.getString("showName"));
        JSONObject h = new JSONObject(body("/getNavHistoryDest")).getJSONArray("list").getJSONObject(0);
        assertEquals("西单", h.getString("name"));
        assertEquals(1, new JSONObject(body("/getNavHistoryDest")).getJSONArray("list").length());

        JSONObject offline = new JSONObject(body("/naviOffline"));
        // With only this province record stored, the offline answer has a province list and no
        // "base" key.
        assertFalse(offline.has("base"));
        assertEquals("北京市", offline.getJSONArray("province").getJSONObject(0).getString("name"));
        assertEquals(585, offline.getJSONArray("province").getJSONObject(0).getInt("size"));
        assertTrue(new JSONObject(body("/getOfflineMapList")).has("mapList"));
    }

    /**
     * Uses a fixed address and fixed string coordinates. showName defaults to the name, and
     * curtime is the current time.
     */
    private static Poi poi(String name, int type) {
        Poi p = new Poi();
        p.setName(name);
        p.setShowName(name);
        p.setAddr("北京");
        p.setLat("3990000");
        p.setLon("11640000");
        p.setType(type);
        p.setCurtime(System.currentTimeMillis());
        return p;
    }

    /**
     * Returns only after HeadUnitServerTest.waitForServer has seen port 7100, so the requests that
     * follow do not run before the server listens.
     */
    private void startServer() throws Exception {
        server = new ServerSocketThread(app);
        server.start();
        HeadUnitServerTest.waitForServer(7100);
    }
}
