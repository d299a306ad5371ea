/*
 * Stand-in for the location SDK's auth listener; not the real SDK.
 */
package com.ellaza.android.location;

public interface QFAuthResultListener {
	void onAuthResult(boolean success, String message);
}
