/*
 * Stand-in for the navigation SDK's traffic-camera data; not the real engine: the place list
 * holds no cameras.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class CameraSystem {
	public static Point[] getCameras() {
		return new Point[0];
	}
}
