/*
 * Stand-in for the map SDK's ReverseGeocoderDetail; not the real engine.
 */
package com.ellaza.poiquery;

import android.graphics.Point;

public class ReverseGeocoderDetail {
	public String poiName;
	public String poiAddress;
	public String roadName;
	public String city;
	public String province;
	public Point pos;
	/** metres from the asked point to the named place */
	public int distance;
}
