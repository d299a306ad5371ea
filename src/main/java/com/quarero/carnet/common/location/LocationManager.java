package com.quarero.carnet.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位管理：基于系统定位服务，把定位结果分发给各监听者
 */
public class LocationManager {
	private static final long MIN_TIME = 10 * 1000; // 最短定位间隔
	private static final float MIN_DISTANCE = 10; // 最短定位距离(米)

	private static LocationManager mInstance;
	private android.location.LocationManager mLocationManager;
	private List<ILocationResultListener> mListeners = new CopyOnWriteArrayList<ILocationResultListener>();
	private boolean mStarted = false;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			notifyResult(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private LocationManager(Context context) {
		mLocationManager = (android.location.LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocationManager(context);
		}
		return mInstance;
	}

	/**
	 * 开始定位：先分发最近一次位置，再监听GPS和网络定位
	 */
	public synchronized void startLoc() {
		if (mStarted || mLocationManager == null) {
			return;
		}
		mStarted = true;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					notifyResult(last);
				}
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						mLocationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			mStarted = false;
		}
	}

	/**
	 * 停止定位
	 */
	public synchronized void stopLoc() {
		if (mStarted && mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		mStarted = false;
	}

	public void addLocListenerObserver(ILocationResultListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private void notifyResult(Location location) {
		LocResult result = new LocResult(location);
		for (ILocationResultListener l : mListeners) {
			l.onResult(result);
		}
	}
}
