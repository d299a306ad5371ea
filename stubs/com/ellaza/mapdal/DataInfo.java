/*
 * Stand-in for the map SDK's DataInfo (licensed data entry); not the real engine.
 */
package com.ellaza.mapdal;

public class DataInfo {
	public String productName;
	public String dataName;
	public int id;

	@Override
	public String toString() {
		return productName + "/" + dataName + "/" + id;
	}
}
