/*
 * Phone-side events; MobileActionMonitor writes the chosen constant's name into the event-name
 * column.
 */
package com.quarero.carnet.common.datastat;

/**
 * 手机行为事件
 * 
 */
public enum MobileActionEvent {
    APP_LAUNCH, AD_VIEW, MESSAGE_IN, MESSAGE_OUT, WEB_IN, WEB_OUT, NAVI_IN, NAVI_OUT, PECCANCYINQUIRY_IN, PECCANCYINQUIRY_OUT, LOCALVIDEO_IN, LOCALVIDEO_OUT, USINGHELP_IN, USINGHELP_OUT, ABOUT_IN, ABOUT_OUT, EXCEPTION, MAPBAR_START_DOWNLOAD, MAPBAR_START_UPDATE
}
