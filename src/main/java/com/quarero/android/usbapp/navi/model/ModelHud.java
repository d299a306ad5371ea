/*
 * Plain holder for the values passed to the HUD, all kept as strings. Only name has a getter; the
 * other fields are write-only here.
 */
package com.quarero.android.usbapp.navi.model;

/**
 * 发给 HUD 的导航信息
 */
public class ModelHud {
    private String name;
    private String icon;
    /**
     * Distances and time are held as strings, so any formatting happens before they are set.
     */
    private String distanceToCurrPoint;
    private String direction;
    private String methodName;
    private String remainDistance;
    private String remainTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDistanceToCurrPoint(String distanceToCurrPoint) {
        this.distanceToCurrPoint = distanceToCurrPoint;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setRemainDistance(String remainDistance) {
        this.remainDistance = remainDistance;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

}
