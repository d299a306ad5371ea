/*
 * Models one downloadable offline map record: its name, record id, sizes, update flag, a combined
 * status and a DownloadType state. updateInfos folds the statuses of the record's item infos into
 * one status through updateStatus, and sets isUpdate if any item has an update. While the map is
 * in START or WAIT state, getDownloadId and getNextDownLoadInfo scan the same infos to pick the
 * item to fetch next; in other states they return null. The copy constructor duplicates every
 * field, so a copy can be changed without touching the source object.
 */
package com.quarero.android.usbapp.navi.model;

import com.ellaza.offlinednload.OfflineRecord;
import com.ellaza.offlinednload.OfflineRecordInfo;
import com.quarero.android.usbapp.navi.business.BusinessTubaSdk;
import com.quarero.carnet.common.util.CarNetLog;

import java.io.Serializable;

public class ModelProvinceMap implements Serializable {

    protected static final String TAG = ModelProvinceMap.class.getSimpleName();

    /**
     * Values for downloadType. ModelMapInfo.getNextDownloadMap picks maps in WAIT, and the item
     * pickers below act only in START or WAIT.
     */
    public class DownloadType {
        public static final int INIT = 0;
        public static final int UPDATE = 1;
        public static final int FAIL = 2;
        public static final int COMPLETED = 3;
        public static final int PAUSE = 4;
        public static final int START = 5;
        public static final int WAIT = 6;
        public static final int ERRWAIT = 7;
        public static final int CANCEL = 8;
        public static final int DELETE = 9;
    }

    private String name;
    private String recordId;
    private boolean isUpdate;
    private long totalSize;
    private long updateSize;
    private long downloadSize;
    private int status;
    private int downloadType;

    /**
     * Status starts at -1, which updateStatus treats as no item seen yet, and downloadType starts
     * at 0, the INIT value.
     */
    public ModelProvinceMap(OfflineRecord record) {
        super();
        this.name = record.getName();
        this.recordId = record.getRecordId();
        this.isUpdate = false;
        this.totalSize = 0;
        this.updateSize = 0;
        this.downloadSize = 0;
        this.status = -1;
        this.downloadType = 0;
    }

    public ModelProvinceMap(ModelProvinceMap pm) {
        super();
        // new String throws if the source name or record id is null.
        this.name = new String(pm.name);
        this.recordId = new String(pm.recordId);
        this.isUpdate = pm.isUpdate;
        this.totalSize = pm.totalSize;
        this.updateSize = pm.updateSize;
        this.downloadSize = pm.downloadSize;
        this.status = pm.status;
        this.downloadType = pm.downloadType;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return name;
    }

    public String getRecordId() {
        return recordId;
    }


    public void setTotalSize(long value) {
        this.totalSize = value;
    }

    public long getTotalSize() {
        return this.totalSize ;
    }

    public void setIsUpdate(boolean update) {
        this.isUpdate = update;
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    public void setUpdateSize(long fileSize) {
        this.updateSize = fileSize;
    }

    public long getUpdateSize() {
        return updateSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * Returns false and changes nothing for a null array. An empty array resets isUpdate to false
     * and status to -1. Example: item statuses 4, then 0, then 2 fold to 4, then 0, then 2.
     */
    public boolean updateInfos(OfflineRecordInfo[] infos) {
        if (infos != null) {
            boolean bUpdate = false;
            int newStatus = -1;
            for (OfflineRecordInfo info : infos) {
                if (info.isUpdate()) {
                    bUpdate = true;
                }
                newStatus = updateStatus(newStatus, info.getStatus());
            }
            // isUpdate is recomputed from scratch, so it turns false again once no item reports an
            // update.
            isUpdate = bUpdate;
            status = newStatus;

            BusinessTubaSdk.printOfflineRecordInfos(infos);

            return true;
        }
        return false;
    }

    // Folds the status of one record item into the combined status of the record
    private int updateStatus(int oldStatus, int curStatus) {
        // The first item's status is taken as it is. Later items can move the result only as the
        // cases below allow.
        if (oldStatus != -1) {
            int newStatus = oldStatus;
            switch (curStatus) {
                // A later 0 replaces only a 4.
                case 0:
                    if (oldStatus == 4) {
                        newStatus = curStatus;
                    }
                    break;
                // A later 1 always wins. For example, 3 then 1 gives 1, and no later 0, 2 or 3 can
                // replace it.
                case 1:
                    newStatus = curStatus;
                    break;
                // A later 2 replaces 0, 3 or 4, but not 1.
                case 2:
                    if (oldStatus == 0
                            || oldStatus == 3
                            || oldStatus == 4) {
                        newStatus = curStatus;
                    }
                    break;
                // A later 3 replaces 0 or 4. An earlier 2 or 1 stays as it is.
                case 3:
                    if (oldStatus == 0
                            || oldStatus == 4) {
                        newStatus = 3;
                    }
                    break;
                case 4:
                    if (oldStatus == -1) {
                        newStatus = curStatus;
                    }
                    break;
                // Any other status after the first leaves the combined status unchanged.
                default:
                    break;
            }
            return newStatus;
        }
        return curStatus;
    }

    /**
     * While in START or WAIT, returns the data id of the first item with status 0, 2 or 3, else
     * null. infos must be non-null in those states, or the loop throws.
     */
    public String getDownloadId(OfflineRecordInfo[] infos) {
        if (downloadType == ModelProvinceMap.DownloadType.START || downloadType == ModelProvinceMap.DownloadType.WAIT) {
            for (OfflineRecordInfo info : infos) {
                int iStatus = info.getStatus();
                if (iStatus == 0
                        || iStatus == 2
                        || iStatus == 3) {
                    return info.getDataId();
                }
            }
        }

        return null;
    }

    /**
     * Logs the whole map first. For a record that needs an update, it takes the first item flagged
     * for update, whatever its status. Otherwise it takes the first item with a status from 0 to
     * 3. Outside START or WAIT, no item is scanned and null is returned.
     */
    public OfflineRecordInfo getNextDownLoadInfo(OfflineRecordInfo[] infos) {
        printProvinceMap();
        OfflineRecordInfo downloadInfo = null;
        if (downloadType == ModelProvinceMap.DownloadType.START || downloadType == ModelProvinceMap.DownloadType.WAIT) {
            for (OfflineRecordInfo tmpInfo : infos) {
                CarNetLog.i(TAG + " getNextDownLoadInfo " + tmpInfo.getDataId());
                BusinessTubaSdk.printOfflineRecordInfo(tmpInfo);
                if (isUpdate) {
                    if (tmpInfo.isUpdate()) {
                        CarNetLog.i(TAG + " getNextDownLoadInfo " + tmpInfo.getDataId());
                        BusinessTubaSdk.printOfflineRecordInfo(tmpInfo);
                        downloadInfo = tmpInfo;
                        break;
                    }
                } else {
                    if (tmpInfo.getStatus() == 0
                            || tmpInfo.getStatus() == 1
                            || tmpInfo.getStatus() == 2
                            || (tmpInfo.getStatus() == 3)) {
                        CarNetLog.i(TAG + " getNextDownLoadInfo " + tmpInfo.getDataId());
                        BusinessTubaSdk.printOfflineRecordInfo(tmpInfo);
                        downloadInfo = tmpInfo;
                        break;
                    }
                }
            }
        }
        return downloadInfo;
    }

    /**
     * Writes every field on one log line to trace state changes.
     */
    public void printProvinceMap() {
        CarNetLog.i(TAG + " printProvinceMap" + " name: " + name +
                " recordId: " + recordId +
                " totalSize: " + Long.toString(totalSize) +
                " updateSize: " + Long.toString(updateSize) +
                " downloadSize: " + Long.toString(downloadSize) +
                " status: " + Integer.toString(status) +
                " downloadType: " + Integer.toString(downloadType) +
                " isUpdate: " + Boolean.toString(isUpdate));
    }

}
