/*
 * Stand-in for the map SDK's NaviDataVersion; not the real engine.
 */
package com.ellaza.mapdal;

public class NaviDataVersion {
	public String vendorName;
	public int build;
	public int year;
	public int month;

	public NaviDataVersion(String vendorName, int year, int month, int build) {
		this.vendorName = vendorName;
		this.year = year;
		this.month = month;
		this.build = build;
	}

	/** No encryption in the stand-in: the same text as toString. */
	public String toEncryptedString() {
		return toString();
	}

	@Override
	public String toString() {
		return vendorName + "-" + year + "." + month + "." + build;
	}
}
