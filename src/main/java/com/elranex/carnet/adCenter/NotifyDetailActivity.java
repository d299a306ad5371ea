/*
 * Shows one system notification passed in the "notify" extra and, on arrival, marks it read
 * through AdManager. It then clears both NotifyManager click statuses and posts a BaseEvent on
 * EventBus. The "flag" extra decides how the screen closes: 0 just finishes, and any other value,
 * including a missing flag read as -1, opens ActivityMain first. When the activity is reused,
 * onNewIntent repeats the same steps for the new notification.
 */
package com.elranex.carnet.adCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.carnet.common.activity.BaseActivity;
import com.elranex.carnet.ActivityMain;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.SystemNotification;
import com.elranex.carnet.notification.BaseEvent;
import com.elranex.carnet.notification.NotifyManager;
import com.ypy.eventbus.EventBus;

public class NotifyDetailActivity extends BaseActivity {
    private TextView mTitle;
    private TextView mTime;
    private TextView mContent;
    private SystemNotification mAd;
    private ImageView mBack;
    private AdManager am;
    private int id;
    /**
     * Holds the "flag" extra; exit treats only 0 as coming from the list screen.
     */
    private int fromWhitch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        // mContext must be set before AdManager is built with it.
        this.mContext = this;
        am = new AdManager(mContext);
        mAd = (SystemNotification) getIntent().getExtras().getSerializable("notify");
        // A missing flag becomes -1, so exit will open ActivityMain.
        fromWhitch = getIntent().getIntExtra("flag", -1);
        am.updateSystemReadStatus(mAd.id, AdManager.READED);
        // Must run after mAd is set so the text views are filled.
        initViews();
        initEvents();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAd = (SystemNotification) intent.getExtras().getSerializable("notify");
        fromWhitch = intent.getIntExtra("flag", -1);
        am.updateSystemReadStatus(mAd.id, AdManager.READED);
        if (mAd != null) {
            mTitle.setText(mAd.title);
            mTime.setText(mAd.displayTime);
            mContent.setText(mAd.content);
        }
        // Repeated so each new notification again resets the click statuses and posts the event.
        initEvents();
    }

    @Override
    protected void initViews() {
        mTitle = (TextView) findViewById(R.id.tv_notify_title);
        mTime = (TextView) findViewById(R.id.tv_notify_time);
        mContent = (TextView) findViewById(R.id.tv_notify_content);
        mBack = (ImageView) findViewById(R.id.action_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        if (mAd != null) {
            mTitle.setText(mAd.title);
            mTime.setText(mAd.displayTime);
            mContent.setText(mAd.content);
        }
    }

    @Override
    protected void initEvents() {
        // Both click statuses are reset to 0 whenever a notification is shown.
        NotifyManager.setMessageClickStatus(mContext, 0);
        NotifyManager.setHomeClickStatus(mContext, 0);
        BaseEvent ev = new BaseEvent();
        // Posted with its default fields; FragmentSystem reloads only when ACTION equals "notify".
        EventBus.getDefault().post(ev);
    }

    @Override
    public void onBackPressed() {
        exit();
        super.onBackPressed();
    }

    private void exit() {
        // Opened from the list (flag 0): return to it; otherwise start ActivityMain before
        // finishing.
        if (fromWhitch == 0) {
            finish();
        } else {
            Intent i = new Intent(this, ActivityMain.class);
            startActivity(i);
            finish();
        }
    }
}
