/*
 * Stand-in for the map SDK's ReverseGeocoder; not the real engine.
 * Names a point by the nearest place of the stand-in place list (Places): its name, address,
 * road, city and province. The answer comes on the main thread: event 2 done, 3 failed
 * (err 1 cancelled, err 2 nothing found).
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.Places;

public class ReverseGeocoder {

	public interface EventHandler {
		void onReverseGeoRequest(ReverseGeocoder geocoder, int event, int err, Object data);
	}

	private final EventHandler mHandler;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private int mMode;
	private ReverseGeocoderDetail mResult;
	private Runnable mPending;

	public ReverseGeocoder(EventHandler handler) {
		mHandler = handler;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void start(final Point point) {
		if (mPending != null) {
			mMain.removeCallbacks(mPending);
		}
		final Point pt = new Point(point);
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				Places.Place p = Places.nearest(pt);
				if (p == null) {
					mHandler.onReverseGeoRequest(ReverseGeocoder.this, 3, 2, null);
					return;
				}
				ReverseGeocoderDetail d = new ReverseGeocoderDetail();
				d.poiName = p.name;
				d.poiAddress = p.address;
				d.roadName = p.road;
				Places.Region city = Places.region(p.cityId);
				d.city = city == null ? "" : city.name;
				Places.Region province = city == null ? null : Places.region(city.parentId);
				d.province = province == null ? "" : province.name;
				d.pos = pt;
				d.distance = (int) Places.distance(pt, p.pos);
				mResult = d;
				mHandler.onReverseGeoRequest(ReverseGeocoder.this, 2, 0, null);
			}
		};
		mMain.post(mPending);
	}

	public void cancel() {
		if (mPending != null) {
			mMain.removeCallbacks(mPending);
			mPending = null;
			mHandler.onReverseGeoRequest(this, 3, 1, null);
		}
	}

	public ReverseGeocoderDetail getResult() {
		return mResult;
	}
}
