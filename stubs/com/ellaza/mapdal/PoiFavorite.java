/*
 * Stand-in for the map SDK's PoiFavorite (a named point); not the real engine.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
	public String name;
	public String address;
	public Point pos = new Point();
}
