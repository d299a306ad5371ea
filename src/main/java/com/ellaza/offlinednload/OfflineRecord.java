/*
 * Immutable holder for a record's id, display name and integer type; all three are set once in the
 * constructor and only read through getters.
 */
package com.ellaza.offlinednload;

/**
 * 一个离线资料包（基础数据或一个省份），其下的数据项由 OfflineRecordInfo 描述
 */
public class OfflineRecord {
    private String recordId;
    private String name;
    private int type;

    public OfflineRecord(String recordId, String name, int type) {
        this.recordId = recordId;
        this.name = name;
        this.type = type;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
