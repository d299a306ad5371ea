/*
 * Starts the real main window under Robolectric and checks four things: tab switching through the
 * radio buttons, the two-press back exit, the Mine badge raised by a push message and cleared by
 * opening the tab, and the work started at launch. That work is an upgrade dialog and storing the
 * mirror broadcast's fields until a token arrives. Many results appear asynchronously, so the
 * tests sleep and idle the main looper in bounded loops.
 */
package com.elranex.carnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elranex.carnet.notification.NotifyManager;
import com.elranex.carnet.notification.PushReceiver;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The main window as SplashActivity opens it, under the app's own CarNetApp, and what it starts
 * (the upgrade check and the rear-view mirror's feed).
 * Robolectric does not launch a TabActivity's embedded activities, so the tabs are followed by tag.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives requests the same device id in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1c0ffee5eed0001");
    }

    static void idle() {
        // Runs every task queued on the main looper, including tasks posted from worker threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Note: ActivityMain.onDestroy ends the process (System.exit), so the tests never destroy it. */
    private ActivityMain open() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Lets startup tasks posted during setup run before the test inspects the window.
        idle();
        return main;
    }

    @Test
    public void opensOnHomeEachTabOpensItsScreenAndBackTwiceLeaves() {
        ActivityMain main = open();
        // Tags first to fourth match rbHome, rbNavi, rbFind and rbMine in that order.
        assertEquals("first", main.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) main.findViewById(R.id.rbHome)).isChecked());

        main.findViewById(R.id.rbNavi).performClick();
        idle();
        assertEquals("second", main.getTabHost().getCurrentTabTag());
        // The radio buttons are exclusive, so checking rbNavi unchecks rbHome.
        assertFalse(((RadioButton) main.findViewById(R.id.rbHome)).isChecked());

        main.findViewById(R.id.rbFind).performClick();
        idle();
        assertEquals("third", main.getTabHost().getCurrentTabTag());

        main.findViewById(R.id.rbMine).performClick();
        idle();
        assertEquals("fourth", main.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) main.findViewById(R.id.rbMine)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.rbFind)).isChecked());

        main.findViewById(R.id.rbHome).performClick();
        idle();
        assertEquals("first", main.getTabHost().getCurrentTabTag());

        // The same event is dispatched twice. The first press is consumed and only shows a toast,
        // and the second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("再按一次退出CarNet", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(main.dispatchKeyEvent(back));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushedMessageMarksMineUntilTheTabIsOpened() throws Exception {
        ActivityMain main = open();
        // The Mine badge starts hidden while no message is pending.
        View badge = main.findViewById(R.id.id_badge_mine);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // a message from the push service, as its SDK hands it to the app's receiver
        Bundle extras = new Bundle();
        // The receiver gets the message through an action code and the bytes of a JSON payload.
        extras.putInt("action", 10001);
        extras.putByteArray("payload", ("{\"date\":\"2016-05-13\",\"moduleName\":\"SYSTEM\",\"noticeTitle\":\"保养提醒\","
                + "\"noticeContent\":\"请按时保养\",\"moduleKey\":\"k1\"}").getBytes("UTF-8"));
        new PushReceiver().onReceive(app, new Intent().putExtras(extras));
        // Polls up to 200 times at 25 ms, about 5 s, for the badge to appear.
        for (int i = 0; i < 200 && badge.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.rbMine).performClick();
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Opening Mine also resets the stored home click status to 0.
        assertEquals(0, NotifyManager.getHomeClickStatus(app));
        // the Mine tab's own badge (Robolectric does not launch the tab's activity inside the window)
        ActivityMine mine = Robolectric.buildActivity(ActivityMine.class).setup().get();
        View message = mine.findViewById(R.id.id_badge_message);
        // The message-centre badge is still visible after the tab badge was cleared, and clicking
        // the message centre hides it.
        assertEquals(View.VISIBLE, message.getVisibility());
        mine.findViewById(R.id.rlMessageCenter).performClick();
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    @Test
    public void aNewerAppBringsTheUpgradeDialogAndTheMirrorFeedLeadsToItsToken() throws Exception {
        ActivityMain main = open();
        // the cloud stand-in's package list has a phone version newer than 3.02.160513.1
        String title = "";
        // Polls up to 400 times at 25 ms, about 10 s, reading the first visible text of the latest
        // dialog that is showing.
        for (int i = 0; i < 400 && !title.startsWith("检测到新版本"); i++) {
            Thread.sleep(25);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                title = firstText(dialog.getWindow().getDecorView());
            }
        }
        assertTrue(title, title.startsWith("检测到新版本"));

        // the rear-view mirror's broadcast: its fields are kept and its id goes on to the mirror's registration
        app.sendBroadcast(new Intent("com.quarero.carnet.leneye.data").putExtra("timaData",
                "{\"programmeProviders\":\"P1\",\"manuFacturer\":\"M1\",\"resolution\":\"800x480\","
                        + "\"operatingSystem\":\"linux\",\"icChip\":\"C1\",\"connectStatus\":1,\"deviceId\":\"MIRROR-7\"}"));
        // One idle is enough for the receiver to store deviceId and resolution, while the token
        // arrives later.
        idle();
        PreferencesUtil prefs = PreferencesUtil.getInstance(app);
        assertEquals("MIRROR-7", prefs.getString("MIRROR_DEVICEID"));
        assertEquals("800x480", prefs.getString("mirror_resolution"));
        // An empty token means registration has not answered yet. The loop polls for up to about
        // 10 s, then expects 32 characters.
        for (int i = 0; i < 400 && prefs.getString("mirror_token").isEmpty(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(32, prefs.getString("mirror_token").length());
    }

    private static String firstText(View view) {
        // Searches depth-first and returns the text of the first visible TextView. The visibility
        // of enclosing groups is not checked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                // An empty result, from an empty or hidden TextView, lets the search move on to
                // the next child.
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
