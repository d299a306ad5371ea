package com.quarero.carnet.common.location;

import android.location.Location;

/**
 * 定位结果
 */
public class LocResult {
	private double lat; // 纬度
	private double lon; // 经度

	public LocResult(Location location) {
		lat = location.getLatitude();
		lon = location.getLongitude();
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
