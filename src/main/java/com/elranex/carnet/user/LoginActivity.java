/*
 * Logs a user in by phone number and password. onClick checks both locally, disables the login
 * button and posts them as JSON on a background thread. The reply string, or null, goes through
 * mHandler back to the UI thread. There onLoginResult re-enables the button and stores the user
 * fields in PreferencesUtil and UserManager, then finishes with RESULT_OK; on failure it shows a
 * toast and stays open.
 */
package com.elranex.carnet.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quarero.carnet.common.activity.BaseActivity;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录：手机号+密码，成功后保存用户并返回RESULT_OK
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText metPhone = null;
    private EditText metPassword = null;
    private Button mbtnLogin = null;

    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there and may
     * touch views. msg.obj carries the reply returned by post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onLoginResult((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        metPhone = (EditText) findViewById(R.id.etPhone);
        metPassword = (EditText) findViewById(R.id.etPassword);
        mbtnLogin = (Button) findViewById(R.id.btnLogin);
    }

    @Override
    protected void initEvents() {
        mbtnLogin.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnLogin:
                final String phone = metPhone.getText().toString().trim();
                // The password is used as typed, while the phone number is trimmed.
                final String pwd = metPassword.getText().toString();
                if (!UserManager.isPhoneNumberValid(phone)) {
                    Toast.makeText(this, R.string.main_login_phone_invalid, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!UserManager.isUserPasswordValid(pwd)) {
                    Toast.makeText(this, R.string.main_login_password_invalid, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Stays disabled until onLoginResult runs, so a second tap cannot start another
                // request in the meantime.
                mbtnLogin.setEnabled(false);
                new Thread() {
                    @Override
                    public void run() {
                        mHandler.sendMessage(mHandler.obtainMessage(0, post(phone, pwd)));
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /** 返回服务器应答，失败时为null */
    private String post(String phone, String pwd) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone", phone);
            obj.put("password", pwd);
            HttpPost httpRequest = new HttpPost(HttpCommon.getActionUrl("login"));
            httpRequest.addHeader("Content-Type", "application/json");
            httpRequest.setEntity(new StringEntity(obj.toString(), "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            // Any status other than 200, or any exception, yields null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onLoginResult(String result) {
        mbtnLogin.setEnabled(true);
        try {
            // A null result or a reply without userId throws here and lands in the catch, which
            // shows the failure message. The optional fields read with optString fall back to
            // empty strings.
            JSONObject user = new JSONObject(result);
            String userId = user.getString("userId");
            // 两处读者：PreferencesUtil的"userId"（我的、个人信息）和UserManager（主界面统计）
            PreferencesUtil.getInstance(this).putString("userId", userId);
            UserManager.setUserId(this, userId);
            UserManager.setUserName(this, user.optString("userName"));
            UserManager.setUserGender(this, user.optString("gender"));
            UserManager.setUserPhone(this, user.optString("phone"));
            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.main_login_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
