package com.ellaza.offlinednload;

/**
 * 离线数据事件回调：event 为 OfflineDataManager.Event，err 为 OfflineDataManager.Error，
 * data 为相关的 OfflineRecordInfo（无数据时为 null）
 */
public interface OfflineDataListener {
    void onOfflineDataEvent(int event, int err, Object data);
}
