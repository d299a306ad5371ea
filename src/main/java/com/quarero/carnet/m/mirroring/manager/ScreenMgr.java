/*
 * Wakes the screen, holds it awake with an invisible overlay window, and reports screen on/off
 * changes to one listener. getInstance hands out one shared instance; the constructor looks up
 * PowerManager.isScreenOn by reflection and inflates the overlay view up front.
 * requestScreenStateUpdate registers a receiver for the on and off broadcasts and then reports the
 * current state once, so the listener always hears a starting state. setScreenOnAlways attaches or
 * detaches the overlay.
 */
package com.quarero.carnet.m.mirroring.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quarero.carnet.m.mirroring.R;

import java.lang.reflect.Method;

public class ScreenMgr {

	private WindowManager mWM;
	private Context mContext;
	private View mTopView;
	/**
	 * True only while mTopView is attached to the window manager, which guards against adding or
	 * removing it twice.
	 */
	private boolean mIsAdded = false;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;
	private WindowManager.LayoutParams mParams;
	private static ScreenMgr mInstance;

	// the method define in the Android 2.1 +
	private static Method mReflectScreenState;

	private static String TAG = "ScreenMgr";

	/**
	 * Creates the shared instance on the first call; later calls ignore their context argument.
	 */
	public static ScreenMgr getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ScreenMgr(context);
		}
		return mInstance;
	}

	public ScreenMgr(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
		try {
			// If the lookup fails, the field stays null and isScreenOn then reports false.
			mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException nsme) {
			Log.d(TAG, "API < 7," + nsme);
		}
		initTopView();
	}

	private void initTopView() {
		mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The view takes no focus or touches, so it does not block what lies beneath it;
		// FLAG_KEEP_SCREEN_ON is what keeps the display awake while the view is attached.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		mParams.setTitle("top");
		mTopView = View.inflate(mContext, R.layout.layout_mirroring_top, null);
	}

	/**
	 * 手工动态注册屏幕亮屏/灭屏监听器.如果不需要此功能,则手工调用
	 * stopScreenStateUpdate()方法
	 */
	public void requestScreenStateUpdate(ScreenStateListener screenStateListener) {
		// The listener is stored before the receiver is registered because onReceive calls it
		// without a null check.
		mScreenStateListener = screenStateListener;
		startScreenBroadcastReceiver();
		firstGetScreenState();
	}

	/**
	 * 当系统处于开机或重启，屏幕状态变量等于零，因此必须主动获取一次状态
	 */
	private void firstGetScreenState() {
		PowerManager manager = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		if (isScreenOn(manager)) {
			if (mScreenStateListener != null) {
				mScreenStateListener.onScreenOn();
			}
		} else {
			if (mScreenStateListener != null) {
				mScreenStateListener.onScreenOff();
			}
		}
	}

	public void stopScreenStateUpdate() {
		// Must follow requestScreenStateUpdate, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	/**
	 * 启动屏幕广播监听器
	 */
	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {

		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
				mScreenStateListener.onScreenOff();
			}
		}

	}

	private static boolean isScreenOn(PowerManager pm) {
		boolean screenState = false;
		try {
			// Any failure, including a null method left by the constructor's lookup, falls through
			// to false.
			screenState = (Boolean) mReflectScreenState.invoke(pm);
		} catch (Exception e) { // 方法调用失败
		}
		return screenState;
	}

	// 点亮屏幕
	public void powerOn() {
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		Log.e("mirroring", "powerOn");
		WakeLock mWakeLock = pm
				.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "MyLock");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE lets it stay
		// on for a while after the immediate release, so no lock is kept.
		mWakeLock.acquire();
		mWakeLock.release();
	}

	public void setScreenOnAlways(boolean bOnAlways) {
		if (bOnAlways) {
			// If addView throws, mIsAdded stays false and a later call tries again.
			if (mIsAdded==false) {
				try {
					mWM.addView(mTopView, mParams);
					mIsAdded = true;
				} catch (Exception e) {
					Log.e("mirroring","setScreenOnAlways:"+e.getMessage());
				} 
			}
		} else if (mIsAdded) {
			mIsAdded = false;		
			mWM.removeView(mTopView);
		}
	}

	/**
	 * 内部接口，监听是否亮屏/灭屏
	 * 
	 */
	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}
}
