/*
 * Holds map and navigation settings shared across the app: the key choice, default points, message
 * and action codes, and setting key names. Several fields are mutable statics, so a write to one
 * is seen by every reader in the process.
 */
package com.quarero.android.usbapp.navi.config;

import android.graphics.Point;

public class MapbarConfig {
    public static final String APP_NAME = "CarNet";

    public static final String offline_key = "YOUR_OFFLINE_KEY";
    public static final String online_key = "YOUR_ONLINE_KEY";
    /**
     * Not final, yet KEY reads it only once during class initialization, so setting online later
     * leaves KEY unchanged.
     */
    public static boolean online = true;

    /**
     * Returns the Chinese label for online or offline. It uses its parameter and does not read the
     * static online field.
     */
    public static String getOnlineText(boolean online) {
        return online ? "在线" : "离线";
    }

    /**
     * Declared after online, so that field is already set when this runs; since online starts
     * true, this resolves to online_key.
     */
    public static final String KEY = online ? online_key : offline_key;

    public static Point centerPoint = new Point(11639524, 3999300);
    /**
     * Refers to the same Point object as centerPoint, so changing its x or y changes both.
     * Assigning a new Point to either field does not affect the other.
     */
    public static Point inverSePoint = centerPoint;

    public static final String loaction_x = "loaction_x";
    public static final String loaction_y = "loaction_y";

    public static final int HANDLER_AUTH = 1;
    public static final int HANDLER_LOCATION = 2;
    public static final int HANDLER_MAPVIEW_OK = 3;
    public static final int HANDLER_SCALE_CHANGE = 4;
    public static final int HANDLER_POI_RESULT_CHANGE = 5;
    public static final int HANDLER_HEADING_CHANGE = 6;
    public static final int HANDLER_POI_CLICKE_LEFT = 7;
    public static final int HANDLER_POI_CLICKE_RIGHT = 8;
    public static final int HANDLER_POI_SELECT = 9;
    public static final int HANDLER_SHOT_IMG = 10;
    public static final int HANDLER_WEATHER = 11;
    /**
     * Codes 1 to 11 and 23 are all distinct. The action codes below reuse 1 to 5, so the two
     * groups must not be compared with each other.
     */
    public static final int HANDLER_WORLDCENTER = 23;


    public static final int ACTION_SHOW_ALL_POI = 1;
    public static final int ACTION_STATRT_NAVI = 2;
    public static final int ACTION_MAP_SELECTPOI = 3;//当前选中的poi
    public static final int ACTION_SHOW_SINGLE_POI = 4;//突出一个点
    public static final int ACTION_LOCATION = 5;//定位

    public static final String KEY_TRAFFICRADIUS = "key_trafficradius";//路况查询半径

    public static final String KEY_ROUTETYPE = "key_RouteType";// 线路
    public static final String KEY_AVOIDTYPE = "key_AvoidType";
    public static final String KEY_FERRY = "key_ferry";//是否走轮渡
    public static final String KEY_CHARGES = "key_charges";//避免收费公路
    public static final String KEY_HIGHSPEED = "key_highSpeed";//高速优先
    public static final String KEY_ISLAST_TMCENABLED = "KEY_ISLAST_TMCENABLED";//上一次路况开关
    public static final int StartCityTraffic = 0x01; //起点开始发起路况查询
    public static final int StartNearbyTraffic = 0x02;//周边
    public static final int NAVI_TYPE_SIMULATION = 0;//模拟导航
    public static final int NAVI_TYPE_REAL = 1;//真实导航

    /**
     * Each default route point is its own Point instance. The start point has the same coordinates
     * as centerPoint but is not shared with it, so moving one leaves the other in place.
     */
    public static Point NAVI_START_POINT = new Point(11639524, 3999300);
    public static Point NAVI_WAYPOINT = new Point(11634753, 3992183);
    public static Point NAVI_END_POINT = new Point(11640152, 3990768);
    public static final int search_type_content = 0;    //内容搜索；
    public static final int search_type_poi = 1;    //周边搜索；

}
