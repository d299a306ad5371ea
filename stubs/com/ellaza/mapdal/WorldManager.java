/*
 * Stand-in for the map SDK's WorldManager (administrative regions); not the real engine.
 * The region tree comes from the stand-in place list (Places).
 */
package com.ellaza.mapdal;

public class WorldManager {
	private static WorldManager sInstance;
	private boolean mInited;

	public static synchronized WorldManager getInstance() {
		if (sInstance == null) {
			sInstance = new WorldManager();
		}
		return sInstance;
	}

	public boolean isInited() {
		return mInited;
	}

	public void init() {
		Places.region(Places.ROOT_ID);
		mInited = true;
	}

	public void cleanup() {
		mInited = false;
	}

	public int getRoot() {
		return Places.ROOT_ID;
	}
}
