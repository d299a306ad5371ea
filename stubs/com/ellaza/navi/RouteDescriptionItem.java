/*
 * Stand-in for the navigation SDK's RouteDescriptionItem; not the real engine.
 */
package com.ellaza.navi;

public class RouteDescriptionItem {
	public int distance;
	public int iconId;
}
