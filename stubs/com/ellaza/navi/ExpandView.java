/*
 * Stand-in for the navigation SDK's junction view; not the real engine: there are no junction
 * images, so the cached bitmap stays null.
 */
package com.ellaza.navi;

import android.graphics.Bitmap;

public class ExpandView {
	public static final Object SyncObject = new Object();
	private static boolean sCacheBitmap;

	public static void enableCacheBitmap(boolean enable) {
		sCacheBitmap = enable;
	}

	public static Bitmap getBitmap() {
		return null;
	}
}
