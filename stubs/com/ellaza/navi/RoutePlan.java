/*
 * Stand-in for the navigation SDK's route request; not the real engine.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class RoutePlan {
	Point start;
	Point destination;
	int avoidType;

	public RoutePlan(Point start, Point destination, int avoidType) {
		this.start = start == null ? null : new Point(start);
		this.destination = destination == null ? null : new Point(destination);
		this.avoidType = avoidType;
	}
}
