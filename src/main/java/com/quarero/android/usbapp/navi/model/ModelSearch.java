/*
 * Groups places under a parent name for the search page.
 */
package com.quarero.android.usbapp.navi.model;

import com.quarero.android.usbapp.navi.db.model.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的一组地点（收藏地点或历史记录）
 */
public class ModelSearch {
    private String parentName;
    /**
     * Starts empty, so a group with no places returns an empty list unless setChildPoi has
     * replaced it.
     */
    private List<Poi> childPoi = new ArrayList<Poi>();

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public List<Poi> getChildPoi() {
        return childPoi;
    }

    public void setChildPoi(List<Poi> childPoi) {
        this.childPoi = childPoi;
    }
}
