/*
 * Stand-in for the navigation SDK's RouteCollection; not the real engine.
 */
package com.ellaza.navi;

public class RouteCollection {
	public RouteBase[] routes;
}
