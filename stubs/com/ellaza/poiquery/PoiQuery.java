/*
 * Stand-in for the map SDK's PoiQuery; not the real search engine.
 * A keyword search over the stand-in place list (Places): the places in the chosen region
 * (setWmrId: a city, a province or 0 for all) whose name, category or address holds the
 * keyword, optionally sorted by distance from the given centre, in pages of PAGE_SIZE.
 * Events go to the callback on the main thread: 4 results ready, 2 failed (err 2: none found),
 * 3 cancelled.
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiQuery {
	public static final int PAGE_SIZE = 5;

	public interface EventHandler {
		void onPoiQuery(int tag, int err, Object data);
	}

	private static PoiQuery sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private EventHandler mCallback;
	private int mMode;
	private boolean mSortByDistance;
	private int mWmrId;
	private List<PoiFavoriteInfo> mResults = new ArrayList<PoiFavoriteInfo>();
	private int mPage;
	private Runnable mPending;

	public static synchronized PoiQuery getInstance() {
		if (sInstance == null) {
			sInstance = new PoiQuery();
		}
		return sInstance;
	}

	public void init(PoiQueryInitParams params) {
	}

	public void cleanup() {
		cancel();
		mResults.clear();
		mCallback = null;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void sortByDistance() {
		mSortByDistance = true;
	}

	public void setWmrId(int id) {
		mWmrId = id;
	}

	public void setCallback(EventHandler handler) {
		mCallback = handler;
	}

	private void cancel() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
	}

	private void fire(final int tag, final int err) {
		cancel();
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				if (mCallback != null) {
					mCallback.onPoiQuery(tag, err, null);
				}
			}
		};
		mHandler.post(mPending);
	}

	public void queryByKeyword(String keyword, final Point center, Object userData) {
		List<PoiFavoriteInfo> found = new ArrayList<PoiFavoriteInfo>();
		// An id the region tree does not hold (e.g. -1, city unknown) searches everywhere.
		int region = Places.region(mWmrId) != null ? mWmrId : Places.ROOT_ID;
		for (Places.Place p : Places.places()) {
			if (!Places.inRegion(p, region)) {
				continue;
			}
			if (p.name.contains(keyword) || p.category.contains(keyword) || p.address.contains(keyword)) {
				PoiFavoriteInfo info = new PoiFavoriteInfo();
				info.fav.name = p.name;
				info.fav.address = p.address;
				info.fav.pos = new Point(p.pos);
				info.distance = center == null ? 0 : (int) Places.distance(center, p.pos);
				found.add(info);
			}
		}
		if (mSortByDistance) {
			Collections.sort(found, new Comparator<PoiFavoriteInfo>() {
				@Override
				public int compare(PoiFavoriteInfo a, PoiFavoriteInfo b) {
					return a.distance - b.distance;
				}
			});
		}
		mResults = found;
		mPage = 0;
		fire(found.isEmpty() ? 2 : 4, found.isEmpty() ? 2 : 0);
	}

	public void loadPreviousPage(Object userData) {
		if (mPage > 0) {
			mPage--;
		}
		fire(4, 0);
	}

	public void loadNextPage(Object userData) {
		if (hasNextPage()) {
			mPage++;
		}
		fire(4, 0);
	}

	public boolean hasNextPage() {
		return (mPage + 1) * PAGE_SIZE < mResults.size();
	}

	public int getResultNumber() {
		return mResults.size();
	}

	public int getCurrentPageIndex() {
		return mPage;
	}

	public int getCurrentPageFirstResultIndex() {
		return mPage * PAGE_SIZE;
	}

	public int getCurrentPageLastResultIndex() {
		return Math.min(mResults.size(), (mPage + 1) * PAGE_SIZE) - 1;
	}

	public PoiFavoriteInfo getResultAsPoiFavoriteInfo(int index) {
		return mResults.get(index);
	}
}
