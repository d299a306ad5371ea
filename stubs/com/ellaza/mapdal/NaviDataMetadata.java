/*
 * Stand-in for the map SDK's NaviDataMetadata; not the real engine.
 */
package com.ellaza.mapdal;

public class NaviDataMetadata {
	public NaviDataVersion mapbarVersion;

	@Override
	public String toString() {
		return String.valueOf(mapbarVersion);
	}
}
