/*
 * Stand-in for the map SDK's NaviCoreUtil; not the real engine.
 */
package com.ellaza.mapdal;

public class NaviCoreUtil {

	public static class DistanceStringInfo {
		public String distanceString;
	}

	/** Metres as text: "850米", "1.2公里". */
	public static DistanceStringInfo distance2String(int distance, int format, boolean english) {
		DistanceStringInfo info = new DistanceStringInfo();
		if (distance < 1000) {
			info.distanceString = distance + (english ? "m" : "米");
		} else {
			info.distanceString = String.format("%.1f", distance / 1000f) + (english ? "km" : "公里");
		}
		return info;
	}
}
