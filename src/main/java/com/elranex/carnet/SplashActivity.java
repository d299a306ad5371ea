/*
 * Shows the splash layout with a short fade-in, then after a fixed delay either shows the phone
 * help dialog once or moves on to the main screen. The choice rests on the stored boolean
 * MobileHelpShowed.
 */
package com.elranex.carnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.quarero.carnet.common.activity.BaseActivity;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.help.HelpDialog;

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the background thread decides where to go.
	 */
	private static final int sleepTime = 1500;
	private SplashActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);

		super.onCreate(savedInstanceState);

		mContext = this;

		// Fades from half to full opacity over 500 ms, well inside the 1500 ms wait.
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * view加载完毕，用于初始化操作的函数
	 */
	@Override
	protected void initViews() {

	}

	/**
	 * 控件，list等的事件处理
	 */
	@Override
	protected void initEvents() {

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this activity restarts the delay and the check.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
				boolean bShowed = PreferencesUtil.getInstance(mContext).getBoolean("MobileHelpShowed", false);
				// First launch: the flag is false, so the dialog is shown, the flag is set and
				// this activity stays open; later launches go straight to the main screen and
				// finish this one.
				if (bShowed == false) {
					//弹出手机帮助信息
					HelpDialog.Show(mContext.getSupportFragmentManager());
					PreferencesUtil.getInstance(mContext).putBoolean("MobileHelpShowed", true);
				} else {
					startActivity(new Intent(SplashActivity.this,
							ActivityMain.class));
					SplashActivity.this.finish();
				}
			}
		}).start();

	}
}
