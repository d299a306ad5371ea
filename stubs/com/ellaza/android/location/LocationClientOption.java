/*
 * Stand-in for the location SDK's LocationClientOption; not the real SDK.
 */
package com.ellaza.android.location;

public class LocationClientOption {
	int priority;
	int scanSpanGps = 1000;
	int scanSpanNetwork = 1000;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpanGPS(int ms) {
		scanSpanGps = ms;
	}

	public void setScanSpanNetWork(int ms) {
		scanSpanNetwork = ms;
	}
}
