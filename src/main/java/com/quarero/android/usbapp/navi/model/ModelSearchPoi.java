/*
 * Immutable pair of an image resource id and a label, both set once in the constructor.
 */
package com.quarero.android.usbapp.navi.model;

/**
 * 周边搜索的分类格子：图标和名称
 */
public class ModelSearchPoi {
    private int imageId;
    private String name;

    public ModelSearchPoi(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }
}
