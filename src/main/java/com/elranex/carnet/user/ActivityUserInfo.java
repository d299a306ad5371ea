/*
 * Screen showing the signed-in user's name, gender and phone number as read from UserManager, with
 * back and logout buttons. All setup runs in onCreate after setContentView, and the two base-class
 * hooks are left empty. Logout goes through a confirmation dialog. Confirming clears the stored
 * user id, returns RESULT_OK to the caller and closes the screen.
 */
package com.elranex.carnet.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarero.carnet.common.activity.BaseActivity;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.R;
import com.elranex.carnet.dialog.BaseDialog;

public class ActivityUserInfo extends BaseActivity {
    private TextView mTitleBar = null;
    private ImageButton mBtnBack = null;
    private TextView mtvName = null;
    private TextView mtvMobile = null;
    private Button mbtnExit = null;


    /**
     * Left empty: views are looked up and wired in onCreate instead.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // findViewById only works after setContentView has inflated the layout above.
        mTitleBar = (TextView) findViewById(R.id.tvTitle);
        mTitleBar.setText(R.string.user_info_info);
        mtvName = (TextView) findViewById(R.id.tv_user_info_name_value);
        String name = UserManager.getUserName(ActivityUserInfo.this);
        String gender = UserManager.getUserGender(ActivityUserInfo.this);
        // Only the exact value MALE gets the male label; any other value, including an
        // unrecognised one, shows the female label.
        if(gender.equals("MALE")) {
            gender = "男";
        }
        else {
            gender = "女";
        }

        // Name and gender share one text view, separated by three spaces.
        mtvName.setText(name + "   " + gender);

        mtvMobile = (TextView) findViewById(R.id.tv_user_info_mobile_value);
        String mobile = UserManager.getUserPhone(ActivityUserInfo.this);
        mtvMobile.setText(mobile);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult leaves the caller with the default cancelled result,
                // which separates this from a logout.
                finish();
            }
        });

        mbtnExit = (Button) findViewById(R.id.btn_exit);
        mbtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Cancel only dismisses the dialog; nothing is changed unless the user confirms.
     */
    private void logout() {
        BaseDialog.getDialog(
                this,
                R.string.dialog_title,
                getString(R.string.user_logout_title),
                getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the stored userId (both keys: PreferencesUtil and UserManager)
                        // is how the logout is recorded; other stored user details are left in place.
                        PreferencesUtil.getInstance(ActivityUserInfo.this).putString("userId", "");
                        UserManager.setUserId(ActivityUserInfo.this, "");
                        // RESULT_OK lets the launching screen tell that the user logged out rather
                        // than just going back.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
        ).show();
    }

}
