/*
 * Tests the offline map download feature under Robolectric, with mounted external storage, fresh
 * singletons and an empty static task list in every test. The first test clicks through the
 * activity's tool and offline-data screens to download three entries. It then checks the row
 * labels, the files on disk and the list returned by the HTTP handler, and finally deletes one
 * entry. The second test calls the download manager directly to resume a half-written package,
 * check file integrity and remove a paused one. No system delivers startService intents here, so
 * step() hands each queued intent to one OfflineMapService, drains the main looper and sleeps
 * briefly; the wait loops call it a bounded number of times until their condition holds.
 */
package com.quarero.android.usbapp.navi.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.controller.utils.Constant;
import com.ellaza.offlinednload.OfflineDataListener;
import com.ellaza.offlinednload.OfflineDataManager;
import com.ellaza.offlinednload.OfflineRecordInfo;
import com.quarero.android.usbapp.navi.R;
import com.quarero.android.usbapp.navi.activity.ActivityMapMain;
import com.quarero.android.usbapp.navi.business.BusinessTubaSdk;
import com.quarero.android.usbapp.navi.config.DownloadConfig;
import com.quarero.android.usbapp.navi.model.ModelMapInfo;
import com.quarero.android.usbapp.navi.service.OfflineMapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapDataTest {
    /**
     * Built lazily by step() from the first started-service intent and reused for every later one;
     * tearDown calls onDestroy on it.
     */
    private OfflineMapService service;
    /**
     * Set only by the UI test; tearDown pauses, stops and destroys it when it is non-null.
     */
    private org.robolectric.android.controller.ActivityController<ActivityMapMain> activity;

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
        // Mounted state plus registered StatFs stats give the code usable storage: registerStats
        // takes block count, free blocks and available blocks, each 1 << 20 = 1,048,576 here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // 每个测试一个新的应用：清掉上一个测试留下的单例
        ReflectionHelpers.setStaticField(OfflineDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDB.class, "instance", null);
        ReflectionHelpers.setStaticField(ModelMapInfo.class, "mInstance", null);
        // mapTask is static state as well, so it is emptied here like the singletons above.
        Constant.mapTask.clear();
    }

    @org.junit.After
    public void tearDown() {
        if (activity != null) {
            activity.pause().stop().destroy();
            // The location singleton is cleared after the activity is destroyed, so the next
            // test's activity builds a new one.
            com.quarero.android.usbapp.navi.business.BusinessLocation.mInstance = null;
        }
        if (service != null) {
            // buildService(...).create() in step() never calls onDestroy on its own, so it is
            // called here.
            service.onDestroy();
        }
    }

    /** 工具→离线数据：下载基础数据、北京市和天津市（文件在子目录里），北京市显示“已下载”且文件通过校验落地；删除后不留文件 */
    @Test
    public void provinceDownloadsShowsDoneAndDeleteLeavesNoFile() throws Exception {
        // setup() runs create, start and resume, so the views exist before they are clicked.
        activity = Robolectric.buildActivity(ActivityMapMain.class).setup();
        ActivityMapMain a = activity.get();
        a.findViewById(R.id.btnTool).performClick();
        // Each click commits a fragment transaction through the main looper; without idle() the
        // findFragmentByTag call that follows would return null.
        idle();
        a.getSupportFragmentManager().findFragmentByTag("tag_tool").getView().findViewById(R.id.rellayOffline).performClick();
        idle();
        FgOfflineDataManager fg = (FgOfflineDataManager) a.getSupportFragmentManager().findFragmentByTag("tag_offline");
        // Map info initializes in the background; this waits up to 500 steps, each sleeping at
        // least 20 ms, so the assertions below see the loaded list.
        for (int n = 0; n < 500 && !ModelMapInfo.getInstance(a).isInited(); n++) {
            step();
        }
        // One group with three children, which the download calls below reach by child index 0, 1
        // and 2.
        assertEquals(1, fg.rightDatas.size());
        assertEquals(3, fg.rightDatas.get(0).getResModel().size());

        download(fg, 0, "基础数据");
        View beijing = download(fg, 1, "北京市");
        download(fg, 2, "天津市");
        assertEquals(View.VISIBLE, beijing.findViewById(R.id.tvDownloaded).getVisibility());
        assertEquals("已下载", ((TextView) beijing.findViewById(R.id.tvDownloaded)).getText().toString());
        File data = new File(DownloadConfig.LOCALPATH + "cn/beijing.dat");
        assertTrue(data.exists());
        assertTrue(new File(DownloadConfig.LOCALPATH + "cn/base.dat").exists());
        // The package's .zip is checked to be gone once its .dat is in place.
        assertFalse(new File(DownloadConfig.LOCALPATH + "cn/beijing.zip").exists());
        // 车机取离线地图列表：基础数据的三个文件、北京市和天津市，文件名相对于 cn/
        java.io.ByteArrayOutputStream list = new java.io.ByteArrayOutputStream();
        // requestCommand returns a body that writeTo serializes; its JSON holds a mapList array of
        // five entries, with Beijing at index 3 and Tianjin at index 4.
        com.quarero.android.usbapp.navi.manager.OfflineMapListHttpHandler.getInstance(a).requestCommand("getOfflineMapList").writeTo(list);
        org.json.JSONArray maps = new org.json.JSONObject(list.toString("UTF-8")).getJSONArray("mapList");
        assertEquals(5, maps.length());
        assertEquals("beijing.dat", maps.getJSONObject(3).getString("fileName"));
        // fileSize is the on-disk length as a string, so a 2048-byte beijing.dat must read "2048".
        assertEquals(String.valueOf(data.length()), maps.getJSONObject(3).getString("fileSize"));
        assertEquals("roads/tianjin.dat", maps.getJSONObject(4).getString("fileName"));

        // 下载管理页长按北京市→确认删除
        int pos = -1;
        // Searches the left adapter for the 北京市 row, skipping null items; if several match, the
        // last one wins.
        for (int i = 0; i < fg.mAdapterOfflineLeft.getCount(); i++) {
            if ("北京市".equals(fg.mAdapterOfflineLeft.getItem(i) == null ? null
                    : ((com.quarero.android.usbapp.navi.db.model.DownloadModel) fg.mAdapterOfflineLeft.getItem(i)).getName())) {
                pos = i;
            }
        }
        assertTrue(pos >= 0);
        // Calls the listener directly with a null view and pos as both position and id, as a long
        // press would; confirm() then clicks OK in the dialog it opens.
        fg.lvLeft.getOnItemLongClickListener().onItemLongClick(fg.lvLeft, null, pos, pos);
        confirm();
        // The delete runs through the service, so steps continue (up to 200) until the file is
        // gone.
        for (int n = 0; n < 200 && data.exists(); n++) {
            step();
        }
        assertFalse(data.exists());
        assertEquals(0, ModelMapInfo.getInstance(a).getProvinceMapByName("北京市").getDownloadType() % 9);
    }

    /** 暂停后继续：从已下载的位置用 Range 续传，拼出的包仍通过 MD5 校验；暂停的包删除后不留临时文件 */
    @Test
    public void resumeUsesRangeAndRemoveLeavesNoTempFile() throws Exception {
        // Index 0 holds the last event and index 1 its error code; an array lets the anonymous
        // listener write them.
        final int[] last = new int[2];
        OfflineDataManager m = OfflineDataManager.getInstance().init(RuntimeEnvironment.getApplication(), new OfflineDataListener() {
            @Override
            public void onOfflineDataEvent(int event, int err, Object data) {
                last[0] = event;
                last[1] = err;
            }
        }, DownloadConfig.LOCALPATH);
        // Reset after init() returns, so the loop below waits for an INIT event that arrives
        // during the steps.
        last[0] = -2;
        for (int n = 0; n < 500 && last[0] != OfflineDataManager.Event.INIT; n++) {
            step();
        }
        // 北京市的包已下了一半（上次暂停）
        String id = "1011_beijing";
        // The first half of the full package is written as the .zip.mb partial file, and the
        // database records that size with status 2. For a 1000-byte package, 500 bytes are on
        // disk, so the resume has to continue from byte 500 for the joined file to pass.
        byte[] zip = read("http://mapbarhome.ellaza.com/mapdata/beijing.zip");
        File tmp = new File(DownloadConfig.LOCALPATH + "cn/beijing.zip.mb");
        tmp.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(Arrays.copyOf(zip, zip.length / 2));
        out.close();
        DownloadDB.getInstance(RuntimeEnvironment.getApplication()).updateDownloadAllSizeAndStatus(id, zip.length / 2, 2);

        // start() resumes the download; steps continue (up to 300) until the record reports
        // COMPLETED.
        m.start(id);
        for (int n = 0; n < 300 && m.getOfflineRecordInfo(id).getStatus() != OfflineDataManager.Status.COMPLETED; n++) {
            step();
        }
        assertEquals(OfflineDataManager.Status.COMPLETED, m.getOfflineRecordInfo(id).getStatus());
        assertTrue(new File(DownloadConfig.LOCALPATH + "cn/beijing.dat").exists());
        // 完整性检查：落地的文件通过，截短的文件不通过
        assertTrue(BusinessTubaSdk.checkRecordInfoFilesIntegrity(RuntimeEnvironment.getApplication(), m.getOfflineRecordInfo(id)));
        // Cutting the landed file to half its length makes the same integrity check fail.
        RandomAccessFile cut = new RandomAccessFile(DownloadConfig.LOCALPATH + "cn/beijing.dat", "rw");
        cut.setLength(cut.length() / 2);
        cut.close();
        assertFalse(BusinessTubaSdk.checkRecordInfoFilesIntegrity(RuntimeEnvironment.getApplication(), m.getOfflineRecordInfo(id)));

        // 天津市暂停在一半时删除
        String tj = "1012_tianjin";
        // Tianjin's partial file is 100 zero bytes with a matching database size, so remove() must
        // delete the file and reset downSize to 0.
        File tjTmp = new File(DownloadConfig.LOCALPATH + "cn/tianjin.zip.mb");
        out = new FileOutputStream(tjTmp);
        out.write(new byte[100]);
        out.close();
        DownloadDB.getInstance(RuntimeEnvironment.getApplication()).updateDownloadAllSizeAndStatus(tj, 100, 2);
        m.remove(tj);
        assertFalse(tjTmp.exists());
        assertEquals(0, m.getOfflineRecordInfo(tj).getDownSize());
    }

    /** 在右侧列表中点第 child 行的下载按钮（移动网络时确认），等它显示为已下载 */
    private View download(FgOfflineDataManager fg, int child, String name) throws Exception {
        // Passing null as convertView builds a new row from the adapter's current data; the row is
        // built again after the download so the caller sees the updated state, not the row it
        // clicked.
        View row = fg.mAdapterOffilneRight.getChildView(0, child, false, null, fg.exlvCityData);
        assertEquals(name, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.btnDownload).performClick();
        confirm();
        // Waits up to 500 steps for the province's download type to reach 3, the value the test
        // takes as done.
        for (int n = 0; n < 500 && ModelMapInfo.getInstance(fg.getActivity()).getProvinceMapByName(name).getDownloadType() != 3; n++) {
            step();
        }
        return fg.mAdapterOffilneRight.getChildView(0, child, false, null, fg.exlvCityData);
    }

    private void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be an old one that is already closed, or there may be none, so OK
        // is clicked only on a showing dialog; idle() runs either way.
        if (d != null && d.isShowing()) {
            d.findViewById(R.id.btnOk).performClick();
        }
        idle();
    }

    /** 代替系统把 startService 的 Intent 交给服务，再跑主线程 */
    private void step() throws Exception {
        Intent i;
        // Drains every queued start intent. The service is built once, with the first intent, and
        // each intent, the first included, goes to onStartCommand with flags 0 and start id 1,
        // since create() alone never calls it.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(OfflineMapService.class, i).create().get();
            }
            service.onStartCommand(i, 0, 1);
        }
        idle();
        // The short sleep lets background download threads advance between looper drains.
        Thread.sleep(20);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(String url) throws Exception {
        // Reads the whole response body into memory so the test can write part of it to disk.
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
