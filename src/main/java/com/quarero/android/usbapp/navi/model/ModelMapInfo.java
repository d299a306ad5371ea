/*
 * Keeps one shared, process-wide list of province maps with unique names, plus the id of the
 * download in progress, an init flag and a base download type. getInstance creates the single
 * instance on its first call; the constructor does not use its Context. The list methods and the
 * download id accessors are synchronized on that instance, so a caller can pick the next waiting
 * map only while no download id is set.
 */
package com.quarero.android.usbapp.navi.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ModelMapInfo {

    private boolean mInited = false;
    private int mBaseDownloadType = 0;

    private List<ModelProvinceMap> provinces = new ArrayList<>();
    private String curDownloadId = null;
    private static ModelMapInfo mInstance = null;

    public static ModelMapInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ModelMapInfo(context);
        }
        return mInstance;
    }

    public ModelMapInfo(Context context) {
    }

    /**
     * A name already in the list makes this a no-op, so the first map added under a name is kept.
     */
    public synchronized void addProvinceMap(ModelProvinceMap pm) {
        for (ModelProvinceMap map : provinces) {
            if (pm.getName().compareTo(map.getName()) == 0) {
                return;
            }
        }
        provinces.add(pm);
    }

    public synchronized ModelProvinceMap getProvinceMapByName(String name) {
        for (ModelProvinceMap map : provinces) {
            if (name.compareTo(map.getName()) == 0) {
                return map;
            }
        }
        return null;
    }

    public synchronized void setCurDownloadId(String id) {
        curDownloadId = id;
    }

    public synchronized String getCurDownloadId() {
        return curDownloadId;
    }

    /**
     * Returns null while a download id is set; otherwise it returns the first WAIT map in
     * insertion order, or null if there is none.
     */
    public synchronized ModelProvinceMap getNextDownloadMap() {
        if (curDownloadId == null) {
            for (ModelProvinceMap map : provinces) {
                if (map.getDownloadType() == ModelProvinceMap.DownloadType.WAIT) {
                    return map;
                }
            }
        }

        return null;
    }

    public void setBaseDownloadType(int baseDownloadType) {
        this.mBaseDownloadType = baseDownloadType;
    }

    public int getBaseDownloadType() {
        return mBaseDownloadType;
    }

    public void setInited(boolean inited) {
        this.mInited = inited;
    }

    public boolean isInited() {
        return this.mInited;
    }

    public List<ModelProvinceMap> getProvinces() {
        return provinces;
    }

}
