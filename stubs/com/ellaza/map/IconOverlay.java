/*
 * Stand-in for the map SDK's IconOverlay; not the real engine.
 */
package com.ellaza.map;

import android.graphics.Bitmap;
import android.graphics.Point;

public class IconOverlay {
	private Bitmap mBitmap;
	private Point mPosition = new Point();
	private int mOrientAngle;

	public IconOverlay(Bitmap bitmap, boolean orientable) {
		mBitmap = bitmap;
	}

	public void setOrientAngle(int angle) {
		mOrientAngle = angle;
	}

	public void setPosition(Point p) {
		mPosition.set(p.x, p.y);
	}

	public Point getPosition() {
		return new Point(mPosition);
	}
}
