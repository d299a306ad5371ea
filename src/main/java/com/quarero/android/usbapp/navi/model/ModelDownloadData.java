/*
 * Holds a parent name and a list of DownloadModel entries. The list is created on first call to
 * getResModel, so that getter never returns null. getDownloadModel finds an entry by exact name
 * and returns null when the list is unset or nothing matches.
 */
package com.quarero.android.usbapp.navi.model;

import com.quarero.android.usbapp.navi.db.model.DownloadModel;

import java.util.ArrayList;
import java.util.List;

public class ModelDownloadData {

    private List<DownloadModel> resModel;
    private String  parentName;

    public List<DownloadModel> getResModel() {
        if(resModel == null){
            resModel = new ArrayList<DownloadModel>();
        }
        return resModel;
    }

    public void setResModel(List<DownloadModel> resModel) {
        this.resModel = resModel;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public DownloadModel getDownloadModel(String name){
        if(resModel != null){
            for(DownloadModel dm:resModel){
                // String.compareTo throws if name is null or the entry's name is null.
                if(dm.getName().compareTo(name) == 0){
                    return dm;
                }
            }
        }
        return null;
    }

}
