/*
 * Stand-in for the navigation SDK's NaviSessionParams; not the real engine.
 */
package com.ellaza.navi;

public class NaviSessionParams {
	public int modules;
	public int expandViewHeight;
	public int expandViewWidth;
	public int expandViewSmallFontSize;
	public int expandViewBigFontSize;
	public boolean useNaviCoreGPS;
	public boolean autoTakeRoute;
	public boolean autoReroute;
	public boolean allowManualStartMode;
}
