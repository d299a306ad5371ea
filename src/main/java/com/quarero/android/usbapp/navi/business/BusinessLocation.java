/*
 * Wraps a LocationClient that reports positions to MyLocationListener, which saves each fix to
 * preferences and forwards it to the handler set with setHandler. Callers get the shared instance
 * with getInstance, call init once to build the client, and then call startLocation and
 * stopLocation. The start and stop calls need init to have run first. Fixes that arrive before
 * setHandler is called are still saved, but they are not forwarded.
 */
package com.quarero.android.usbapp.navi.business;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;
import com.ellaza.android.location.QFAuthResultListener;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.carnet.common.util.PreferencesUtil;

/**
 * 地图模块中定位相关
 */
@SuppressWarnings("deprecation")
public class BusinessLocation {

	/**
	 * Handler消息处理类，用于将收到的定位信息上传到主界面上
	 */
	public Handler mHandler;
	LocationClient mLocationClient;
	public Context mContext;

	/**
	 * 单例
	 */
	public static BusinessLocation mInstance;

	public BusinessLocation(Context context) {
		this.mContext = context;
	}

	public static BusinessLocation getInstance(Context context) {
		// The first caller's context is kept, and contexts passed in later calls are ignored.
		if (mInstance == null) {
			mInstance = new BusinessLocation(context);
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void init() throws Exception {
		LocationClientOption option = new LocationClientOption();
		option.setPriority(273);
		option.setScanSpanGPS(2000);
		option.setScanSpanNetWork(2000);
		mLocationClient = new LocationClient(mContext, option,
				MapbarConfig.KEY, new QFAuthResultListener() {
					@Override
					public void onAuthResult(boolean arg0, String arg1) {
					}
				});
		mLocationClient.addListener(new MyLocationListener());
	}

	public void startLocation() {
		mLocationClient.start();
	}

	public void stopLocation() {
		mLocationClient.stop();
	}

	class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			// Degrees are scaled by 100000 and truncated to an int, so a longitude of 116.397128
			// becomes 11639712. The preference keys keep the code's own spelling.
			int x = (int) (location.getLongitude() * 100000);
			int y = (int) (location.getLatitude() * 100000);
			PreferencesUtil.getInstance(mContext).putInt(
					"loaction_x", x);
			PreferencesUtil.getInstance(mContext).putInt(
					"loaction_y", y);
			// Preferences are written even when no handler is set.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.obj = location;
				msg.what = MapbarConfig.HANDLER_LOCATION;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("carnet", "onStatusChanged : ");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("carnet", "onProviderEnabled : ");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("carnet", "onProviderDisabled : ");
		}
	}
}
