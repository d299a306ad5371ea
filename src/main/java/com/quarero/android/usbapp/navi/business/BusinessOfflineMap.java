/*
 * Builds a JSON string that lists the offline map files present on disk. getOfflineMapList walks
 * the download records from DownloadDB. An ordinary record expands through its record infos and
 * their data item attributes into files, while the record named 基础数据 uses three fixed base files.
 * Each file goes through getFileJason, which checks that it exists, and then getMapInfoObject,
 * which reads its metadata through NaviCore. A record is listed only when every one of its files
 * passes both checks, and the result object and array are fields rebuilt at the start of each
 * call.
 */
package com.quarero.android.usbapp.navi.business;

import android.content.Context;

import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.NaviDataMetadata;
import com.ellaza.offlinednload.OfflineRecord;
import com.ellaza.offlinednload.OfflineRecordInfo;
import com.quarero.android.usbapp.navi.config.DownloadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessOfflineMap {

    public static final String MAPDATAPATH = DownloadConfig.LOCALPATH + "cn/";
    private Context mContext;


    private JSONObject mJSONObject;
    private JSONArray mJSONArray;

    public BusinessOfflineMap(Context context) {
        this.mContext = context;
    }

    /**
     * The output has a filePath entry and a mapList array of objects with name, mapbarVersion,
     * fileName and fileSize. A JSON error is printed and that entry is left out, and a null record
     * list yields an empty mapList.
     */
    public String getOfflineMapList() {

        OfflineRecord[] records = DownloadDB.getInstance(mContext).queryOfflineRecords();

        mJSONObject = new JSONObject();
        mJSONArray = new JSONArray();
        try {
            mJSONObject.put("filePath", "/dir" + MAPDATAPATH);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (records != null) {
            for (OfflineRecord record : records) {
                if (!record.getName().equals("基础数据")) {
                    OfflineRecordInfo[] infos = DownloadDB.getInstance(mContext).queryOfflineRecordInfosByRIid(record.getRecordId());
                    // Entries for this record are staged in listJSONObject and copied only if
                    // every info succeeds. One missing or unreadable file therefore drops the
                    // whole record instead of listing part of it. An info with no attributes
                    // returns an empty list, which also counts as a failure.
                    boolean getsecceed = true;
                    List<JSONObject> listJSONObject = new ArrayList<>();
                    for (OfflineRecordInfo info : infos) {
                        List<JSONObject> listJo = getOfflineRecordInfoJson(record.getName(), info);
                        if (listJo == null || listJo.size() == 0) {
                            getsecceed = false;
                            break;
                        } else {
                            for (JSONObject jo : listJo) {
                                listJSONObject.add(jo);
                            }
                        }
                    }
                    if (getsecceed) {
                        for (JSONObject jo : listJSONObject) {
                            mJSONArray.put(jo);
                        }
                    }
                } else {
                    // The nesting checks base.pvf, then base.dat, then base.cmr, and stops at the
                    // first missing one. All three are appended together, so the base data is
                    // listed whole or not at all. Type 1 means these names are relative to
                    // LOCALPATH.
                    JSONObject joBasePvf = getFileJason(record.getName(), 1, "cn/base.pvf");
                    if (joBasePvf != null) {
                        JSONObject joBaseDat = getFileJason(record.getName(), 1, "cn/base.dat");
                        if (joBaseDat != null) {
                            JSONObject joBaseCmr = getFileJason(record.getName(), 1, "cn/base.cmr");
                            if (joBaseCmr != null) {
                                mJSONArray.put(joBasePvf);
                                mJSONArray.put(joBaseDat);
                                mJSONArray.put(joBaseCmr);
                            }
                        }
                    }
                }
            }
        }

        try {
            mJSONObject.put("mapList", mJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mJSONObject.toString();
    }

    /**
     * Returns null when NaviCore has no metadata for the file or throws, and each caller then
     * treats that file as failed. fileSize is written as a decimal string.
     */
    private JSONObject getMapInfoObject(String name, int dataType, String fileName,
                                        Long fileSize) {
        NaviDataMetadata metadata;
        JSONObject jsonInfo = null;
        try {
            // fileName here is relative to MAPDATAPATH, so the lookup always happens under it.
            metadata = NaviCore.getNaviDataMetadata(MAPDATAPATH + fileName);
            if (metadata == null) {
                return jsonInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return jsonInfo;
        }

        jsonInfo = new JSONObject();
        try {
            jsonInfo.put("name", name);
            jsonInfo.put("mapbarVersion", metadata.mapbarVersion.toString());
            jsonInfo.put("fileName", fileName);
            jsonInfo.put("fileSize", Long.toString(fileSize));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }


    /**
     * Resolves a name to a path on disk: type 1 goes under LOCALPATH, and any other type goes
     * under MAPDATAPATH. Returns null for a missing file. For example, type 1 with cn/base.dat
     * checks LOCALPATH + cn/base.dat and then asks for the metadata of MAPDATAPATH + base.dat,
     * which is the same file.
     */
    private JSONObject getFileJason(String name, int type, String fileName) {
        String filePath;
        if (type == 1) {
            filePath = DownloadConfig.LOCALPATH + fileName;
        } else {
            filePath = DownloadConfig.LOCALPATH + "cn/" + fileName;
        }

        File file = new File(filePath);
        JSONObject mapInfoObject = null;
        if (file.exists()) {
            // A type 1 name is relative to LOCALPATH, so its first folder is stripped to make it
            // relative to MAPDATAPATH: "cn/base.pvf" becomes "base.pvf". Other names are relative
            // to MAPDATAPATH already and are kept, subfolders and all. A name that starts with "/"
            // is kept as it is, because pos is then 0.
            int pos = fileName.indexOf("/");
            String fileRealName;
            if (type == 1 && pos > 0) {
                fileRealName = fileName.substring(pos + 1);
            } else {
                fileRealName = fileName;
            }
            mapInfoObject = getMapInfoObject(name, 0, fileRealName, file.length());
        }
        return mapInfoObject;
    }

    /**
     * Returns one entry per attribute file of the info. It returns null as soon as one file fails,
     * discarding the entries already built, and an empty list when the info has no attributes.
     */
    private List<JSONObject> getOfflineRecordInfoJson(String name, OfflineRecordInfo info) {
        List<JSONObject> listJSONObject = new ArrayList<JSONObject>();
        DBDataItemAttr[] attrs = DownloadDB.getInstance(mContext).queryDataItemAttrByDataId(info.getDataId());
        String filePath;
        if (info.getType() == 1) {
            filePath = DownloadConfig.LOCALPATH;
        } else {
            filePath = DownloadConfig.LOCALPATH + "cn/";
        }
        for (DBDataItemAttr attr : attrs) {
            JSONObject jo = getFileJason(name, info.getType(), attr.getFile());
            if (jo == null) {
                listJSONObject = null;
                break;
            }
            listJSONObject.add(jo);
        }
        return listJSONObject;
    }


}
