/*
 * Stand-in for the navigation SDK's RouterErrorInfo; not the real engine.
 */
package com.ellaza.navi;

public class RouterErrorInfo {
	/** 1 start and destination too close ... 13, as the app lists them */
	public int errCode;

	public RouterErrorInfo(int errCode) {
		this.errCode = errCode;
	}
}
