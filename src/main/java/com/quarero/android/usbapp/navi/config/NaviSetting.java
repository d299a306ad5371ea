/*
 * Holds the navigation preferences in one process-wide instance, created on the first getInstance
 * call. The values live only in memory and start at 0.
 */
package com.quarero.android.usbapp.navi.config;

/**
 * 导航设置：路线说明方式、算路方式、POI 查询模式（在线 0 / 离线 1）。
 */
public class NaviSetting {
    private static NaviSetting mInstance;
    private int routeDirectionsFlag;
    private int routeMethod;
    private int poiQueryMode;

    public static NaviSetting getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (mInstance == null) {
            mInstance = new NaviSetting();
        }
        return mInstance;
    }

    public void setRouteDirectionsFlag(int flag) {
        routeDirectionsFlag = flag;
    }

    public void setRouteMethod(int method) {
        routeMethod = method;
    }

    public void setPoiQueryMode(int mode) {
        poiQueryMode = mode;
    }
}
