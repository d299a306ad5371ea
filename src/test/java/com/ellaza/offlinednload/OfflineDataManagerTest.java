package com.ellaza.offlinednload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.quarero.android.usbapp.navi.config.DownloadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineDataManagerTest {
    final List<int[]> events = new ArrayList<int[]>();

    @Test
    public void downloadAndRemove() throws Exception {
        standin.StandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OfflineDataManager m = OfflineDataManager.getInstance().init(RuntimeEnvironment.getApplication(), new OfflineDataListener() {
            @Override
            public void onOfflineDataEvent(int event, int err, Object data) {
                OfflineRecordInfo i = (OfflineRecordInfo) data;
                System.out.println("EVENT " + event + " " + err + " " + (i == null ? null : i.getDataId() + " " + i.getStatus() + " " + i.getDownSize()));
                events.add(new int[]{event, err, i == null ? -9 : i.getStatus()});
            }
        }, DownloadConfig.LOCALPATH);
        waitFor(0);
        OfflineRecord[] rs = m.getOfflineRecords();
        assertEquals(3, rs.length);
        OfflineRecordInfo[] is = m.getOfflineRecordInfos(rs[1].getRecordId());
        m.start(is[0].getDataId());
        for (int n = 0; n < 200 && m.getOfflineRecordInfo(is[0].getDataId()).getStatus() != 4; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, m.getOfflineRecordInfo(is[0].getDataId()).getStatus());
        assertTrue(new File(DownloadConfig.LOCALPATH + "cn/beijing.dat").exists());
    }

    private void waitFor(int event) throws Exception {
        for (int n = 0; n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int[] e : events) if (e[0] == event) return;
            Thread.sleep(10);
        }
        fail("no event " + event);
    }
}
