/*
 * Drives sign-in and logout through real activities under Robolectric. ActivityMine's user row
 * starts LoginActivity when no user is stored and ActivityUserInfo once one is, and each finished
 * activity's result is handed back to ActivityMine by hand so it refreshes its label. After
 * sign-in the test checks the user id both in PreferencesUtil's "userId" and in UserManager, and
 * after the confirmed logout it checks that both are empty. The second test checks the local
 * validation toasts and a refused password, which must leave LoginActivity open and store nothing.
 */
package com.elranex.carnet.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.carnet.ActivityMine;
import com.elranex.carnet.R;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** The Mine tab's user row, sign-in (LoginActivity), the user screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Replaced in every setUp. Used for string lookups and the PreferencesUtil instance.
     */
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the whole class, before any activity sends a sign-in request.
        StandIn.start();
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so this is reassigned before every test.
        app = RuntimeEnvironment.getApplication();
        // UserManager keeps the first SharedPreferences it saw; each test has a new application
        ReflectionHelpers.setStaticField(UserManager.class, "sPrefs", null);
    }

    /**
     * Builds a fresh LoginActivity, fills both fields and clicks login. It then polls until the
     * activity is finishing (success) or a toast appears (validation or failure), for at most 200
     * rounds of 25 ms, about 5 seconds. Each round idles the main looper so that callbacks posted
     * by a background request can run. On timeout it returns without failing, so every caller
     * asserts the outcome itself.
     */
    private LoginActivity signIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // Cleared so a toast from an earlier call does not end the wait loop at once.
        // getLatestToast stays null until this click produces a new one.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 200 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    private static String label(ActivityMine mine) {
        return ((TextView) mine.findViewById(R.id.tv_user_info_name)).getText().toString();
    }

    /** Opens what the Mine tab's user row starts, and hands its result back as the system would. */
    private static Intent userRow(ActivityMine mine) {
        mine.findViewById(R.id.rl_user_info_name).performClick();
        // Only reads the started intent. The caller later passes a result for this same intent to
        // receiveResult.
        return shadowOf(mine).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signInFromMineStoresTheUserForEveryReaderAndLogoutClearsIt() throws Exception {
        ActivityMine mine = Robolectric.buildActivity(ActivityMine.class).setup().get();
        // With no user stored, the row shows the sign-in title and its click leads to
        // LoginActivity.
        assertEquals(app.getString(R.string.user_login_title), label(mine));
        Intent toLogin = userRow(mine);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = signIn("13800000001", "carnet01");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not deliver the finished activity's result by itself. Without this call
        // ActivityMine would keep the sign-in title.
        shadowOf(mine).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals("13800000001", label(mine));
        // FragmentMine and ActivityUserInfo read "userId"; ActivityMain's stats read UserManager
        assertEquals("u10001", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("u10001", UserManager.getUserId(app));

        // Now that a user is stored, the same row opens the user screen instead.
        Intent toInfo = userRow(mine);
        assertEquals(ActivityUserInfo.class.getName(), toInfo.getComponent().getClassName());
        ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class, toInfo).setup().get();
        assertEquals("张三   男", ((TextView) info.findViewById(R.id.tv_user_info_name_value)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.tv_user_info_mobile_value)).getText().toString());
        info.findViewById(R.id.btn_exit).performClick();
        // The exit button only opens a confirm dialog. Its right button performs the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(mine).receiveResult(toInfo, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.user_login_title), label(mine));
        assertEquals("", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("", UserManager.getUserId(app));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequestAndAWrongPasswordFails() throws Exception {
        // A 10-digit phone number is refused with the phone-format toast.
        LoginActivity login = signIn("1380000000", "carnet01");
        assertEquals(app.getString(R.string.main_login_phone_invalid), ShadowToast.getTextOfLatestToast());
        // A five-character password is refused with the password toast.
        login = signIn("13800000001", "12345");
        assertEquals(app.getString(R.string.main_login_password_invalid), ShadowToast.getTextOfLatestToast());

        // A well-formed phone number with a password that the request refuses gives the failure
        // toast. The activity stays open and neither store receives a user id.
        login = signIn("13800000001", "carnet02");
        assertEquals(app.getString(R.string.main_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("", UserManager.getUserId(app));
    }
}
