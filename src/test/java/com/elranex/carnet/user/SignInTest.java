package com.elranex.carnet.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.carnet.R;
import com.quarero.carnet.common.util.PreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** Job: sign in (LoginActivity, started by the Mine tab), the user screen and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {

    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UserManager keeps the first SharedPreferences it saw; each test has a new application
        ReflectionHelpers.setStaticField(UserManager.class, "sPrefs", null);
    }

    private LoginActivity signIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        for (int i = 0; i < 200 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    @Test
    public void signInStoresTheUserForEveryReaderAndLogoutClearsIt() throws Exception {
        LoginActivity login = signIn("13800000001", "carnet01");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // FragmentMine and ActivityUserInfo read "userId"; ActivityMain's stats read UserManager
        assertEquals("u10001", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("u10001", UserManager.getUserId(app));

        ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        assertEquals("张三   男", ((TextView) info.findViewById(R.id.tv_user_info_name_value)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.tv_user_info_mobile_value)).getText().toString());
        info.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_right).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("", UserManager.getUserId(app));
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequestAndAWrongPasswordFails() throws Exception {
        LoginActivity login = signIn("1380000000", "carnet01");
        assertEquals(app.getString(R.string.main_login_phone_invalid), ShadowToast.getTextOfLatestToast());
        login = signIn("13800000001", "12345");
        assertEquals(app.getString(R.string.main_login_password_invalid), ShadowToast.getTextOfLatestToast());

        login = signIn("13800000001", "carnet02");
        assertEquals(app.getString(R.string.main_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", PreferencesUtil.getInstance(app).getString("userId"));
        assertEquals("", UserManager.getUserId(app));
    }
}
