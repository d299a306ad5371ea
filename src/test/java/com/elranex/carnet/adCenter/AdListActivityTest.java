package com.elranex.carnet.adCenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Job 3, advert list: a tap opens the detail and marks the advert read, a confirmed long press deletes it; the badges follow. */
@RunWith(RobolectricTestRunner.class)
public class AdListActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
        new AdManager(app).putAdvertiseBatch(ads());
    }

    private static List<Advertise> ads() {
        return Arrays.asList(ad(1, "[\"MESSAGE_CENTER\"]"), ad(2, "[\"PROMOTE\",\"MESSAGE_CENTER\"]"), ad(3, "[\"PROMOTE\"]"));
    }

    @Test
    public void readAndDeleteFollowTheBadges() throws Exception {
        Activity list = Robolectric.buildActivity(AdListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.msgList);
        AdsTestApp.waitForRows(lv, 2);
        assertEquals(2, ((Advertise) lv.getAdapter().getItem(0)).id);
        assertEquals(2, new AdManager(app).getNewMessageCount());

        // tap: the detail shows it and answers with its id
        lv.performItemClick(lv, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<AdDetailActivity> detail = Robolectric.buildActivity(AdDetailActivity.class, open).setup();
        detail.get().onBackPressed();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        assertEquals(1, new AdManager(app).getNewMessageCount());

        // long press and confirm: the other one leaves the list
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.base_dialog_right).performClick();
        AdsTestApp.waitForRows(lv, 1);
        assertEquals(2, ((Advertise) lv.getAdapter().getItem(0)).id);
        assertEquals(0, new AdManager(app).getNewMessageCount());
        // the promotion-only advert is never listed, so it stays unread
        assertTrue(new AdManager(app).hasUnreadMessage());

        // the heartbeat sends the same adverts again: the deleted one stays away, the read one read
        new AdManager(app).putAdvertiseBatch(ads());
        assertEquals(1, new AdManager(app).getAllAdvertise().size());
        assertEquals(0, new AdManager(app).getNewMessageCount());
    }

    private static Advertise ad(int id, String place) {
        Advertise ad = new Advertise(id, "", "", "内容" + id, "");
        ad.packageId = 1;
        ad.title = "标题" + id;
        ad.showPlace = place;
        ad.activited = "ACTIVE";
        return ad;
    }
}
