/*
 * Stand-in for the navigation SDK's NaviSessionData (one guidance update); not the real engine.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class NaviSessionData {
	/** car heading in degrees, clockwise from north */
	public float carOri;
	public String roadName;
	public String nextRoadName;
	public int routeLength;
	public int travelledDistance;
	public int distanceToTurn;
	public int turnIcon;
	/** 0..128 along the way to the turn */
	public float turnIconProgress;
	public boolean hasTurn;
	/** seconds */
	public int remainingTime;
	public Point carPos;
}
