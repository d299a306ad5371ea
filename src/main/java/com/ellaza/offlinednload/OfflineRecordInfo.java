/*
 * Mutable holder for one data item's download state. Id, description, total file size, type and
 * version are fixed at construction. Downloaded size, status code and the update flag change
 * through setters as work progresses. toString returns only dataId, so any list or log that prints
 * the object shows just the id.
 */
package com.ellaza.offlinednload;

/**
 * 资料包中一个数据项（一个下载文件）的下载信息；status 为 OfflineDataManager.Status
 */
public class OfflineRecordInfo {
    private String dataId;
    private String dataDescription;
    private long downSize;
    private long fileSize;
    /**
     * Plain int with no range check here; any value passed to the constructor or setStatus is
     * stored as is.
     */
    private int status;
    private int type;
    private double version;
    private boolean update;

    public OfflineRecordInfo(String dataId, String dataDescription, long downSize, long fileSize,
                             int status, int type, double version, boolean update) {
        this.dataId = dataId;
        this.dataDescription = dataDescription;
        this.downSize = downSize;
        this.fileSize = fileSize;
        this.status = status;
        this.type = type;
        this.version = version;
        this.update = update;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataDescription() {
        return dataDescription;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public double getVersion() {
        return version;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return dataId;
    }
}
