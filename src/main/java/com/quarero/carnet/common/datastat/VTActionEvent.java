/*
 * Car-unit events; VTActionMonitor writes the chosen constant's name into the event-name column.
 */
package com.quarero.carnet.common.datastat;

/**
 * 车机行为事件
 * 
 */
public enum VTActionEvent {
    APP_LAUNCH, MESSAGE_IN, MESSAGE_OUT, NAVI_IN, NAVI_OUT, LOCALVIDEO_IN, LOCALVIDEO_OUT, USINGHELP_IN, USINGHELP_OUT, QUICKPHONE_IN, QUICKPHONE_OUT, QUICKPHONE_CALL, QUICK_4S_CALL, EXCEPTION, MAPBAR_START_DOWNLOAD, MAPBAR_START_UPDATE,QQMUSIC_IN
}
