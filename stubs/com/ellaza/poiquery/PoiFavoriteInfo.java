/*
 * Stand-in for the map SDK's PoiFavoriteInfo (a search result); not the real engine.
 */
package com.ellaza.poiquery;

import com.ellaza.mapdal.PoiFavorite;

public class PoiFavoriteInfo {
	public PoiFavorite fav = new PoiFavorite();
	/** metres from the search centre */
	public int distance;
}
