/*
 * Fills the advert and notification stores through AdManager, then drives ActivityMessageCenter
 * across its two ViewPager pages. Page 0 lists adverts and page 1 lists system notices. Lists load
 * in the background, so the test polls them with AdsTestApp.waitForRows or pumps the main looper
 * until rows appear. Reading a notice is done by building NotifyDetailActivity from the intent the
 * list started. The unread state is checked through a fresh AdManager after each step.
 */
package com.elranex.carnet.adCenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.adCenter.data.SystemNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 3, message center: adverts and system notices on two pages; reading a notice clears its mark, a confirmed long press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMessageCenterTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
        AdManager am = new AdManager(app);
        Advertise ad = new Advertise(1, "", "", "内容", "");
        ad.title = "春季保养";
        ad.showPlace = "[\"MESSAGE_CENTER\"]";
        ad.activited = "ACTIVE";
        am.putAdvertiseBatch(Arrays.asList(ad));
        // The advert is expected to be marked read here, so the two notices added below are the
        // only unread items and reading both clears hasUnreadMessage.
        am.updateReadStatus(1, 1);
        // Both notices share one display time. The later insert is expected in row 0, which the
        // title assertion checks.
        for (String title : new String[] {"系统升级", "服务条款"}) {
            SystemNotification n = new SystemNotification();
            n.title = title;
            n.content = title + "的内容";
            n.displayTime = "2016-05-13 10:00";
            am.putSystemNotification(n);
        }
    }

    @Test
    public void twoPagesNoticesReadAndDeleted() throws Exception {
        ActivityMessageCenter center = Robolectric.buildActivity(ActivityMessageCenter.class).setup().visible().get();
        ViewPager pager = (ViewPager) center.findViewById(R.id.vpMessageCenter);
        ListView adverts = list(pager, 0);
        AdsTestApp.waitForRows(adverts, 1);

        // The right button switches the pager to page 1, and its text turns white to show it is
        // selected.
        center.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getResources().getColor(R.color.white), ((Button) center.findViewById(R.id.btnRight)).getCurrentTextColor());
        ListView notices = list(pager, 1);
        AdsTestApp.waitForRows(notices, 2);
        assertEquals("服务条款", ((SystemNotification) notices.getAdapter().getItem(0)).title);
        assertTrue(new AdManager(app).hasUnreadMessage());

        // read both: the detail marks each and the list reloads on its event
        for (int i = 0; i < 2; i++) {
            // Robolectric only records a started activity, so each detail is set up by hand from
            // the captured intent. A notice opens with flag 0.
            notices.performItemClick(notices, i, i);
            Intent open = shadowOf(center).getNextStartedActivity();
            assertEquals(0, open.getIntExtra("flag", -1));
            Robolectric.buildActivity(NotifyDetailActivity.class, open).setup();
        }
        waitFor(notices);
        assertFalse(new AdManager(app).hasUnreadMessage());

        // A long press on row 0 followed by confirm removes the first listed notice, leaving the
        // other title alone.
        notices.getOnItemLongClickListener().onItemLongClick(notices, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right).performClick();
        AdsTestApp.waitForRows(notices, 1);
        assertEquals("系统升级", ((SystemNotification) notices.getAdapter().getItem(0)).title);
    }

    /**
     * Idles the main looper first, so the pager has created its page views before getChildAt is
     * called.
     */
    private static ListView list(ViewPager pager, int page) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) pager.getChildAt(page).findViewById(R.id.msgList);
    }

    /**
     * The list argument is not used. The method just pumps the looper ten times with 50 ms sleeps,
     * which gives the reload about half a second.
     */
    private static void waitFor(ListView lv) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
