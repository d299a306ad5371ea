/*
 * Static lookup tables turn codes from the navigation side into what the screen shows: a numeric
 * maneuver code becomes a drawable resource id or a maneuver name, a zoom level becomes a scale
 * label, and a Chinese weather description becomes a weather icon or a name key. The methods keep
 * no state and never call each other, so each can be used alone and in any order. getTurnIconId
 * and getTurnIconName handle the same set of codes: 0 to 40, 43 to 52, and a left-hand group
 * between 1002 and 1020. Both treat any other code as going straight, so the icon and the name for
 * one code stay in step.
 */
package com.quarero.android.usbapp.navi.business;

import com.quarero.android.usbapp.navi.R;

public class BusinessNavi {

    /**
     * Maps a maneuver code to its R.drawable id, where each listed code N picks turn_iconsN. A new
     * code needs a drawable named that way and a case here, and a matching case in getTurnIconName
     * keeps the two lookups aligned.
     */
    public static int getTurnIconId(int icon_id) {

        // The starting value is replaced on every path because the switch has a default, so the
        // result for an unknown code comes from that default and not from this line.
        int id = R.drawable.turn_icons0;

        switch (icon_id) {
            case 0:
                id = R.drawable.turn_icons0;
                break;
            case 1:
                id = R.drawable.turn_icons1;
                break;
            case 2:
                id = R.drawable.turn_icons2;
                break;
            case 3:
                id = R.drawable.turn_icons3;
                break;
            case 4:
                id = R.drawable.turn_icons4;
                break;
            case 5:
                id = R.drawable.turn_icons5;
                break;
            case 6:
                id = R.drawable.turn_icons6;
                break;
            case 7:
                id = R.drawable.turn_icons7;
                break;
            case 8:
                id = R.drawable.turn_icons8;
                break;
            case 9:
                id = R.drawable.turn_icons9;
                break;
            case 10:
                id = R.drawable.turn_icons10;
                break;
            case 11:
                id = R.drawable.turn_icons11;
                break;
            case 12:
                id = R.drawable.turn_icons12;
                break;
            case 13:
                id = R.drawable.turn_icons13;
                break;
            case 14:
                id = R.drawable.turn_icons14;
                break;
            case 15:
                id = R.drawable.turn_icons15;
                break;
            case 16:
                id = R.drawable.turn_icons16;
                break;
            case 17:
                id = R.drawable.turn_icons17;
                break;
            case 18:
                id = R.drawable.turn_icons18;
                break;
            case 19:
                id = R.drawable.turn_icons19;
                break;
            case 20:
                id = R.drawable.turn_icons20;
                break;
            case 21:
                id = R.drawable.turn_icons21;
                break;
            case 22:
                id = R.drawable.turn_icons22;
                break;
            case 23:
                id = R.drawable.turn_icons23;
                break;
            case 24:
                id = R.drawable.turn_icons24;
                break;
            case 25:
                id = R.drawable.turn_icons25;
                break;
            case 26:
                id = R.drawable.turn_icons26;
                break;
            case 27:
                id = R.drawable.turn_icons27;
                break;
            case 28:
                id = R.drawable.turn_icons28;
                break;
            case 29:
                id = R.drawable.turn_icons29;
                break;
            case 30:
                id = R.drawable.turn_icons30;
                break;
            case 31:
                id = R.drawable.turn_icons31;
                break;
            case 32:
                id = R.drawable.turn_icons32;
                break;
            case 33:
                id = R.drawable.turn_icons33;
                break;
            case 34:
                id = R.drawable.turn_icons34;
                break;
            case 35:
                id = R.drawable.turn_icons35;
                break;
            case 36:
                id = R.drawable.turn_icons36;
                break;
            case 37:
                id = R.drawable.turn_icons37;
                break;
            case 38:
                id = R.drawable.turn_icons38;
                break;
            case 39:
                id = R.drawable.turn_icons39;
                break;
            case 40:
                id = R.drawable.turn_icons40;
                break;
            // Codes 41 and 42 have no case here or in getTurnIconName, so they land in the default
            // and show the straight-ahead icon.
            case 43:
                id = R.drawable.turn_icons43;
                break;
            case 44:
                id = R.drawable.turn_icons44;
                break;
            case 45:
                id = R.drawable.turn_icons45;
                break;
            case 46:
                id = R.drawable.turn_icons46;
                break;
            case 47:
                id = R.drawable.turn_icons47;
                break;
            case 48:
                id = R.drawable.turn_icons48;
                break;
            case 49:
                id = R.drawable.turn_icons49;
                break;
            case 50:
                id = R.drawable.turn_icons50;
                break;
            case 51:
                id = R.drawable.turn_icons51;
                break;
            case 52:
                id = R.drawable.turn_icons52;
                break;

            // 左侧行车向自定制的图标
            case 1002:
                // Each left-hand code is the matching right-hand code plus 1000. 1002 pairs with 2
                // (TurnAround), 1004 with 4, 1007 with 7, and 1012 to 1020 with the rotary exits
                // 12 to 20. Only these codes have a left-hand icon, so a code such as 1008 falls
                // to the default.
                id = R.drawable.turn_icons1002;
                break;

            case 1004:
                id = R.drawable.turn_icons1004;
                break;

            case 1007:
                id = R.drawable.turn_icons1007;
                break;

            case 1012:
                id = R.drawable.turn_icons1012;
                break;

            case 1013:
                id = R.drawable.turn_icons1013;
                break;

            case 1014:
                id = R.drawable.turn_icons1014;
                break;

            case 1015:
                id = R.drawable.turn_icons1015;
                break;

            case 1016:
                id = R.drawable.turn_icons1016;
                break;

            case 1017:
                id = R.drawable.turn_icons1017;
                break;

            case 1018:
                id = R.drawable.turn_icons1018;
                break;

            case 1019:
                id = R.drawable.turn_icons1019;
                break;

            case 1020:
                id = R.drawable.turn_icons1020;
                break;

            // Unknown or out-of-range codes, negatives included, resolve to turn_icons5, the icon
            // of code 5, which getTurnIconName calls GoStraight.
            default:
                id = R.drawable.turn_icons5;
                break;
        }
        return id;
    }

    /**
     * Returns the maneuver name for the same codes that getTurnIconId handles, so one code gives a
     * matching icon and label. For example, 13 gives Rotary2 and 1013 gives Rotary2OnLeftHand.
     */
    public static String getTurnIconName(int icon_id) {

        String name = "GoStraight";

        switch (icon_id) {
            // Code 0 is named None, but getTurnIconId still gives it its own icon, turn_icons0,
            // rather than the default.
            case 0:
                name = "None";
                break;
            case 1:
                name = "Arrival";
                break;
            case 2:
                name = "TurnAround";
                break;
            case 3:
                name = "EnterMainRoute";
                break;
            case 4:
                name = "EnterRotary";
                break;
            case 5:
                name = "GoStraight";
                break;
            case 6:
                name = "LeaveMainRoute";
                break;
            case 7:
                name = "LeaveRotary";
                break;
            case 8:
                name = "TurnLeft";
                break;
            case 9:
                name = "TurnRight";
                break;
            case 10:
                name = "TurnSlightlyLeft";
                break;
            case 11:
                name = "TurnSlightlyRight";
                break;
            // Codes 12 to 20 count rotary exits: exit n is code 11 + n, so 14 is Rotary3 and 20 is
            // Rotary9.
            case 12:
                name = "Rotary1";
                break;
            case 13:
                name = "Rotary2";
                break;
            case 14:
                name = "Rotary3";
                break;
            case 15:
                name = "Rotary4";
                break;
            case 16:
                name = "Rotary5";
                break;
            case 17:
                name = "Rotary6";
                break;
            case 18:
                name = "Rotary7";
                break;
            case 19:
                name = "Rotary8";
                break;
            case 20:
                name = "Rotary9";
                break;
            case 21:
                name = "KeepLeft";
                break;
            case 22:
                name = "KeepRight";
                break;
            case 23:
                name = "TurnHardLeft";
                break;
            case 24:
                name = "TurnHardRight";
                break;
            case 25:
                name = "TurnLeftKeepLeft";
                break;
            case 26:
                name = "TurnLeftKeepRight";
                break;
            case 27:
                name = "TurnRightKeepLeft";
                break;
            case 28:
                name = "TurnRightKeepRight";
                break;
            case 29:
                name = "EnterTunnel";
                break;
            case 30:
                name = "TakeFerry";
                break;
            case 31:
                name = "Start";
                break;
            // Waypoint codes are not contiguous: 32 to 34 are WayPoints1 to WayPoints3, and
            // WayPoints4 sits at 52, after the three-way fork codes.
            case 32:
                name = "WayPoints1";
                break;
            case 33:
                name = "WayPoints2";
                break;
            case 34:
                name = "WayPoints3";
                break;
            case 35:
                name = "IC";
                break;
            case 36:
                name = "DR";
                break;
            case 37:
                name = "Overpass";
                break;
            case 38:
                name = "WindOverpass";
                break;
            case 39:
                name = "StraightKeepLeft";
                break;
            case 40:
                name = "StraightKeepRight";
                break;
            case 43:
                name = "Stair";
                break;
            case 44:
                name = "Underpass";
                break;
            case 45:
                name = "Footbridge";
                break;
            case 46:
                name = "Square";
                break;
            case 47:
                name = "Bridge";
                break;
            case 48:
                name = "Park";
                break;
            case 49:
                name = "ThreeWayForkLeft";
                break;
            case 50:
                name = "ThreeWayForkMiddle";
                break;
            case 51:
                name = "ThreeWayForkRight";
                break;
            case 52:
                name = "WayPoints4";
                break;

            /** 左侧行车向自定制的图标 */
            case 1002:
                // Each left-hand name is the base name with OnLeftHand appended, at the base code
                // plus 1000.
                name = "TurnAroundOnLeftHand";
                break;

            case 1004:
                name = "EnterRotaryOnLeftHand";
                break;

            case 1007:
                name = "LeaveRotaryOnLeftHand";
                break;

            case 1012:
                name = "Rotary1OnLeftHand";
                break;

            case 1013:
                name = "Rotary2OnLeftHand";
                break;

            case 1014:
                name = "Rotary3OnLeftHand";
                break;

            case 1015:
                name = "Rotary4OnLeftHand";
                break;

            case 1016:
                name = "Rotary5OnLeftHand";
                break;

            case 1017:
                name = "Rotary6OnLeftHand";
                break;

            case 1018:
                name = "Rotary7OnLeftHand";
                break;

            case 1019:
                name = "Rotary8OnLeftHand";
                break;

            case 1020:
                name = "Rotary9OnLeftHand";
                break;


            // This default matches the name of code 5, so an unknown code reads as GoStraight, the
            // same meaning as the icon chosen for it.
            default:
                name = "GoStraight";
                break;
        }
        return name;
    }

    /**
     * Maps a zoom level from 0 to 14 to a scale label. The steps follow a 1-2-5 pattern, so level
     * 4 is 500m, level 5 jumps to 1km and level 14 ends at 1000km.
     */
    public static String getZoomLevelScale(int level) {

        // A level outside 0 to 14 leaves this initial value as the result, so the caller gets a
        // string and never an exception.
        String scale = "";

        switch (level) {
            case 0:
                scale = "20m";
                break;
            case 1:
                scale = "50m";
                break;
            case 2:
                scale = "100m";
                break;
            case 3:
                scale = "200m";
                break;
            case 4:
                scale = "500m";
                break;
            case 5:
                scale = "1km";
                break;
            case 6:
                scale = "2km";
                break;
            case 7:
                scale = "5km";
                break;
            case 8:
                scale = "10km";
                break;
            case 9:
                scale = "20km";
                break;
            case 10:
                scale = "50km";
                break;
            case 11:
                scale = "100km";
                break;
            case 12:
                scale = "200km";
                break;
            case 13:
                scale = "500km";
                break;
            case 14:
                scale = "1000km";
                break;

            default:
                break;
        }

        return scale;
    }

    /**
     * Maps an exact Chinese weather description to a weather drawable. Matching uses whole-string
     * equals, so a description with extra words or spaces gets the default icon.
     */
    public static int getWeatherIconId(String weather) {

        // The default icon is the same one chosen for 多云. Because equals is called on the literal,
        // null input falls through every test without throwing and gets this icon.
        int id = R.drawable.weather_sunny_cloudy;

        if ("雷阵雨".equals(weather)) {
            id = R.drawable.weather_thundershower;
        } else if ("阵雨".equals(weather)) {
            id = R.drawable.weather_thundershower;
        } else if ("大雨".equals(weather)) {
            id = R.drawable.weather_heavy_rain;
        } else if ("中雨".equals(weather)) {
            id = R.drawable.weather_rain;
        } else if ("小雨".equals(weather)) {
            id = R.drawable.weather_light_rain;
        } else if ("晴".equals(weather)) {
            id = R.drawable.weather_sunny;
        } else if ("多云".equals(weather)) {
            id = R.drawable.weather_sunny_cloudy;
        } else if ("阴".equals(weather)) {
            id = R.drawable.weather_cloudy;
        }

        return id;
    }

    /**
     * Returns a lowercase name key for the same descriptions getWeatherIconId accepts, tested in
     * the same order. Unmatched or null input returns the initial 多云 string unchanged.
     */
    public static String getWeatherName(String weather) {

        String name = "多云";

        if ("雷阵雨".equals(weather)) {
            name = "leizhenyu";
        } else if ("阵雨".equals(weather)) {
            // Showers reuse the thundershower key, in the same way that they share its icon.
            name = "leizhenyu";
        } else if ("大雨".equals(weather)) {
            name = "dayu";
        } else if ("中雨".equals(weather)) {
            name = "zhongyujiabingbao";
        } else if ("小雨".equals(weather)) {
            name = "xiaoyu";
        } else if ("晴".equals(weather)) {
            name = "qing";
        } else if ("多云".equals(weather)) {
            name = "duoyun";
        } else if ("阴".equals(weather)) {
            name = "cloudy";
        }

        return name;

    }

}
