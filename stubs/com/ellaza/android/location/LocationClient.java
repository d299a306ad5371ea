/*
 * Stand-in for the location SDK's LocationClient; not the real SDK. It hands on to Android's
 * location service: start() asks the GPS and network providers for updates at the option's
 * scan spans (on the main thread) and first hands on the last known fix, if any.
 * There is no key service to ask, so the auth listener is not called.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final LocationClientOption mOption;
	private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
	private boolean mStarted;

	private final LocationListener mDispatch = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onProviderDisabled(provider);
			}
		}
	};

	public LocationClient(Context context, LocationClientOption option, String key, QFAuthResultListener listener) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mOption = option != null ? option : new LocationClientOption();
	}

	public void addListener(LocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			int[] spans = { mOption.scanSpanGps, mOption.scanSpanNetwork };
			for (int i = 0; i < providers.length; i++) {
				if (lm.getAllProviders().contains(providers[i])) {
					lm.requestLocationUpdates(providers[i], spans[i], 0, mDispatch, Looper.getMainLooper());
					Location l = lm.getLastKnownLocation(providers[i]);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (last != null) {
			mDispatch.onLocationChanged(last);
		}
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(mDispatch);
	}
}
