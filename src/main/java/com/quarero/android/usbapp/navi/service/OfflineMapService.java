/*
 * Android Service that keeps an in-memory model of province map packages in step with an offline
 * data download manager and runs downloads one data item at a time. init, called from onCreate,
 * registers this service as the manager's listener. Manager events come back through
 * onOfflineDataEvent: the init event builds the model, and most other events go through
 * updateOfflineRecord, which recomputes sizes and download type, moves on to the next item and
 * broadcasts the change. Commands arrive in onStartCommand as an actionId plus a serialized
 * DownloadModel. The current download id stored in ModelMapInfo is the shared state:
 * continueDownload starts nothing while it is set, so each path that ends the current item clears
 * it first.
 */
package com.quarero.android.usbapp.navi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.offlinednload.OfflineDataListener;
import com.ellaza.offlinednload.OfflineDataManager;
import com.ellaza.offlinednload.OfflineRecord;
import com.ellaza.offlinednload.OfflineRecordInfo;
import com.quarero.android.usbapp.navi.business.BusinessTubaSdk;
import com.quarero.android.usbapp.navi.config.DownloadConfig;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.model.ModelMapInfo;
import com.quarero.android.usbapp.navi.model.ModelProvinceMap;
import com.quarero.carnet.common.util.CarNetLog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class OfflineMapService extends Service implements OfflineDataListener  {
    protected static final String TAG = OfflineMapService.class.getSimpleName();
    /**
     * Minimum number of milliseconds between two progress-driven model updates for items whose
     * status is still 1; checked against mLastUpdatedTime in event 10.
     */
    private static final int UPDATE_GAP = 1000;
    private ModelMapInfo        mModelMapInfo;
    private Context             mContext;

    private OfflineDataManager mOfflineDataManager;
    /**
     * Time of the last progress update that got past the throttle. It is one value for all items,
     * so progress from one item can hold back another item's update within the same gap.
     */
    private long mLastUpdatedTime = 0;
    /**
     * Holds the values that getNetType returns (0, 1 or 2), but after init it is written only by
     * actionIds 9 and 10 in onStartCommand. continueDownload calls getNetType afresh and does not
     * read this field.
     */
    private int                 mNetType = 0;
    private ConnectivityManager mConnectivityManager;
    /**
     * Must run before any manager event or command, because it sets mContext, mModelMapInfo and
     * the connectivity manager that the other methods dereference. The manager receives this
     * service both as context and as listener, together with the local storage path.
     */
    public void init() {
        CarNetLog.i(TAG + " OfflineMapService init...");
        mContext = this;
        mModelMapInfo =ModelMapInfo.getInstance(this);
        mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // mConnectivityManager has to be assigned before this call, since getNetType reads it.
        mNetType = getNetType();
        mOfflineDataManager =OfflineDataManager.getInstance().init(this,this, DownloadConfig.LOCALPATH);
    }

    @Override
    public void onOfflineDataEvent(int event, int err, Object data) {
        CarNetLog.i(TAG + " onOfflineDataEvent " + BusinessTubaSdk.convertInt2EventString(event) + " " + BusinessTubaSdk.convertInt2ErrString(err));
        OfflineRecordInfo item = null;
        String s = null;
        switch (event) {
        case -1: // 下载失败
            if (data != null) {
                item = (OfflineRecordInfo) data;
                CarNetLog.i(TAG + " onOfflineDataEvent FAIL err: " + Integer.toString(err) + " dataId: " + item.toString());
            } else {
                CarNetLog.w(TAG + " onOfflineDataEvent FAIL err: " + Integer.toString(err));
            }
            // With err 1 the model is rebuilt from the manager's current records after the toast,
            // in the same way as the init event, so provinces reflect the state after the failure.
            switch (err) {
            case 1: {
                s = "网络异常";
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                OfflineRecord[] is =OfflineDataManager.getInstance().getOfflineRecords();
                if (is != null) {
                    initMapInfo(is);
                }
                break;
            }
            case 2:
                s = "没有sdcard";
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
            break;
        case 10: // 数据正在下载
            item = (OfflineRecordInfo) data;
            s = "进度" +item.getDataId();
            int st = item.getStatus();
            // throttle progress updates while the item is still downloading
            if((System.currentTimeMillis() -mLastUpdatedTime) > UPDATE_GAP || st  != 1){
                mLastUpdatedTime = System.currentTimeMillis();
                updateOfflineRecord(event,item);
            }

            // The err toasts run after the model update, whether or not the throttle let the
            // update through.
            switch (err) {
            case 1:
                s = "下载" + item.getDataId() + "数据时,出现网络异常";
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                s = "下载" + item.getDataId() + "数据失败,请检查存储空间";
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                s = "数据" + item.getDataId() + "验证失败";
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                if (item.getStatus() == 4) {
                }
                break;
              default:
                  break;
            }
            break;
        // 修改
        case 2:
            item = (OfflineRecordInfo) data;
            s = item.getDataId() + "修改";
            // An event of code 2 recomputes total and update sizes inside updateOfflineRecord, not
            // just the downloaded size.
            updateOfflineRecord(event,item);
            break;
        // 暂停
        case 3:
            item = (OfflineRecordInfo) data;
            s = "暂停" + item.getDataId();
            updateOfflineRecord(event,item);
            break;
        // 开始下载
        case 1:
            item = (OfflineRecordInfo) data;
            s = item.getDataId() + "开始下载";
            updateOfflineRecord(event,item);
            break;
        // 删除
        case 4:
            item = (OfflineRecordInfo) data;
            s = "删除" + item.getDataId();
            // The item's files are removed from disk first. The model refresh for event 4 then
            // resets a province whose status is 0 back to type 0 and recomputes its sizes.
            BusinessTubaSdk.printOfflineRecordInfo(item);
            removeRecordInfoFile(item);
            updateOfflineRecord(event,item);
            break;
        case 0: {//init
            // If the manager returns null records, no model is built and setInited is never
            // called.
            OfflineRecord[] is =OfflineDataManager.getInstance().getOfflineRecords();
            if (is != null) {
                initMapInfo(is);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Logging aid: prints each record and then the infos the manager holds for its record id.
     */
    private void printOfflineRecord(OfflineRecord[] is){
        for (OfflineRecord i : is) {
            BusinessTubaSdk.printOfflineRecord(i);
            OfflineRecordInfo js[] =OfflineDataManager.getInstance().getOfflineRecordInfos(i.getRecordId());
            BusinessTubaSdk.printOfflineRecordInfos(js);
        }

    }

    /**
     * Only the province whose name equals this fixed literal feeds the model's base download type.
     * Callers run it after updateDownloadType so that the freshly computed type is the one copied.
     */
    private void checkBaseLatest(ModelProvinceMap p){
        if(p.getName().equals("基础数据")){
            mModelMapInfo.setBaseDownloadType(p.getDownloadType());
        }
    }


    /**
     * Sums item sizes. Items with the update flag set or status 4 count their declared file size,
     * and other items count the size BusinessTubaSdk reports, skipping values of zero or less.
     * Example: an item of 100 at status 4 plus one at status 0 with 30 reported gives 130.
     */
    private long getOfflineRecordInfosFileSize(OfflineRecordInfo[] is){
        long size = 0;
        for (OfflineRecordInfo i : is) {
            if(i.isUpdate()||i.getStatus()==4){
                size += i.getFileSize();
            }else{
                long s = BusinessTubaSdk.getRecordInfoFileSize(mContext,i);
                if(s > 0){
                    size +=s;
                }
            }
        }
        return size;
    }


    /**
     * Stops at the first item that fails the integrity check and returns false; an empty array
     * returns true.
     */
    private boolean checkOfflineRecordInfosFileComplete(OfflineRecordInfo[] is){
        boolean complete = true;
        for (OfflineRecordInfo i : is) {
            boolean bIntegrity = BusinessTubaSdk.checkRecordInfoFilesIntegrity(this,i);
            if(!bIntegrity){
                complete = false;
                break;
            }
            complete = true;
        }
        return complete;
    }

    /**
     * totalSize covers every item, while updateSize covers only items whose status is not 4.
     * Example: A is 100 at status 4, and B is 50 at status 1 with 20 already downloaded, giving
     * total 150 and update 50. The local downloadSize is not stored; the stored download size
     * comes from the next method.
     */
    private void initOfflineRecordInfosSize(ModelProvinceMap pm,OfflineRecordInfo[] is){
        long totalSize=0;
        long updateSize=0;
        long downloadSize=0;

        for (OfflineRecordInfo i : is) {
            totalSize += i.getFileSize();
            if(i.getStatus() != 4){
                updateSize +=i.getFileSize();
                downloadSize+=i.getDownSize();
            }
        }
        pm.setTotalSize(totalSize);
        pm.setUpdateSize(updateSize);
        updateOfflineRecordInfosDownloadSize(pm,is);
    }

    /**
     * Download size is updateSize minus the bytes still missing from items not at status 4. For
     * the example above this gives 50 - (50 - 20) = 20. Type 8 forces 0. The method reads
     * pm.getUpdateSize(), so when item sizes change, setUpdateSize must be called before it.
     */
    private void updateOfflineRecordInfosDownloadSize(ModelProvinceMap pm,OfflineRecordInfo[] is){
        if(pm.getDownloadType() == 8){
            pm.setDownloadSize(0);
        }else {
            long lefDownloadSize = 0;
            for (OfflineRecordInfo i : is) {
                if (i.getStatus() != 4) {
                    lefDownloadSize += (i.getFileSize() - i.getDownSize());
                }
            }
            long downloadSize = pm.getUpdateSize() -lefDownloadSize;
            pm.setDownloadSize(downloadSize);
        }
    }

    /**
     * Derives the province download type from its aggregate status. Types 4, 6, 7, 8 and 9 are
     * kept, but status 1 pauses the record's running items. Type 5 becomes 3 at status 4, stays at
     * status 0 or 1, and becomes 7 otherwise. Any other type becomes 1 if the update flag is set,
     * or else maps status 0, 1, 2, 3, 4 to 0, 5, 4, 2, 3. Example: type 2 at status 1 becomes 5.
     */
    private void updateDownloadType(ModelProvinceMap pm,OfflineRecordInfo[] is){
        int downloadType = pm.getDownloadType();
        int status = pm.getStatus();
        if( downloadType == 4
                || downloadType == 6
                || downloadType == 7
                || downloadType == 8
                || downloadType == 9 ){
            if(status ==1){
                pauseOfflineRecord(pm);
            }
        }
        else if(downloadType == 5){
            if(status == 4){
                downloadType = 3;
                pm.setDownloadType(downloadType);
            }else if(status == 0 || status == 1){
                // still queued or running, keep the current type
            }else{
                CarNetLog.i(TAG + " updateDownloadType ERRWAIT "+pm.getName() +" getDownloadType "+pm.getDownloadType()+" status "+ Integer.toString(status));
                downloadType = 7;
                pm.setDownloadType(downloadType);
            }
        }else{
            if(pm.isUpdate()){
                pm.setDownloadType(1);
            }else{
                switch (status) {
                    case 0:
                        pm.setDownloadType(0);
                        break;
                    case 1:
                        pm.setDownloadType(5);
                        break;
                    case 2:
                        pm.setDownloadType(4);
                        break;
                    case 3:
                        pm.setDownloadType(2);
                        break;
                    case 4:
                        pm.setDownloadType(3);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds one ModelProvinceMap per record in a fixed order: load infos, derive type, check base
     * data, compute sizes, then add it to the model. Only after all of them are added does it mark
     * the model inited and broadcast type 1. Pending updates are requested last, so any events
     * they raise find their province by name.
     */
    private void initMapInfo(OfflineRecord[] is){
        for (OfflineRecord i : is) {
            ModelProvinceMap pm = new ModelProvinceMap(i);
            OfflineRecordInfo[] infos =OfflineDataManager.getInstance().getOfflineRecordInfos(i.getRecordId());
            pm.updateInfos(infos);
            updateDownloadType(pm,infos);
            checkBaseLatest(pm);
            initOfflineRecordInfosSize(pm,infos);
            pm.printProvinceMap();
            mModelMapInfo.addProvinceMap(pm);
        }
        mModelMapInfo.setInited(true);
        notifyDataInit();
        initIsUpdateInfo(is);

        CarNetLog.i(TAG + " initMapInfo over......");
    }

    /**
     * Asks the manager to update each item that carries the update flag, for every record.
     */
    private void initIsUpdateInfo(OfflineRecord[] is){
        for (OfflineRecord i : is) {
            OfflineRecordInfo[] infos =OfflineDataManager.getInstance().getOfflineRecordInfos(i.getRecordId());
            for (OfflineRecordInfo vInfo : infos) {
                if(vInfo.isUpdate()){
                    OfflineDataManager.getInstance().update(vInfo.getDataId());
                }
            }
        }

    }

    /**
     * The update flag takes precedence over status. An item without the flag is started unless its
     * status is 4, in which case it is only logged.
     */
    private void downloadRecordInfo(OfflineRecordInfo i){
        if(i.isUpdate()){
            CarNetLog.i(TAG + " downloadRecordInfo update "+i.getDataId());
            OfflineDataManager.getInstance().update(i.getDataId());
        }
        else if (!(i.getStatus() == 4)) {
            CarNetLog.i(TAG + " downloadRecordInfo start "+i.getDataId());
            OfflineDataManager.getInstance().start(i.getDataId());
        }else{
            CarNetLog.w(TAG + " downloadRecordInfo false "+i.getDataId());
        }
    }
    /**
     * Finds the record that owns the event's data id by scanning every record and its infos. It
     * copies the event's status onto that stored info so that the array used below reflects the
     * event. If no record owns the id, or no province has the owner's name, nothing changes and
     * nothing is broadcast.
     */
    private void updateOfflineRecord( int event,OfflineRecordInfo info){
        OfflineRecord[] records =OfflineDataManager.getInstance().getOfflineRecords();
        OfflineRecord ownerRecord = null;
        OfflineRecordInfo[] ownerInfos = null;
        ModelProvinceMap pm;
        if (records != null) {
            for (OfflineRecord record : records) {
                OfflineRecordInfo[] recordInfos =OfflineDataManager.getInstance().getOfflineRecordInfos(record.getRecordId());
                for (OfflineRecordInfo recordInfo : recordInfos) {
                    // compareTo returning 0 means the strings are equal; the first matching item
                    // ends both loops.
                    if(info.getDataId().compareTo(recordInfo.getDataId()) ==0){
                        ownerRecord = record;
                        ownerInfos =recordInfos;
                        recordInfo.setStatus(info.getStatus());
                        break;
                    }
                }
                if(ownerRecord !=null){
                    break;
                }
            }
        }
        if(ownerRecord != null){
            pm = mModelMapInfo.getProvinceMapByName(ownerRecord.getName());
            if(pm != null) {
                pm.updateInfos(ownerInfos);
                // Events 2 and 4 recompute total, update and downloaded sizes, while every other
                // event only refreshes the downloaded size.
                if(event ==2){
                    initOfflineRecordInfosSize(pm,ownerInfos);
                }else if(event ==4){
                    if(pm.getStatus() ==0){
                        pm.setDownloadType(0);
                    }
                    initOfflineRecordInfosSize(pm,ownerInfos);
                }else {
                    updateOfflineRecordInfosDownloadSize(pm,ownerInfos);
                }
                updateDownloadType(pm,ownerInfos);
                checkBaseLatest(pm);
                pm.printProvinceMap();

                // Chaining happens only for the item that is the current download. Status 0 moves
                // to the province's next item or falls back to continueDownload, status 2 or 3
                // clears the id and lets continueDownload pick other work, and status 4 either
                // starts the next item or toasts and clears the id. A different item reporting
                // status 1 is paused, which keeps one item running at a time.
                String curDownloadId =mModelMapInfo.getCurDownloadId();
                if(curDownloadId != null) {
                    if (curDownloadId.compareTo(info.getDataId()) == 0) {
                        switch (info.getStatus()){
                            case 0:{
                                OfflineRecordInfo nextInfo = pm.getNextDownLoadInfo(ownerInfos);
                                if(nextInfo != null){
                                    mModelMapInfo.setCurDownloadId(nextInfo.getDataId());
                                    downloadRecordInfo(nextInfo);
                                }else{
                                    continueDownload();
                                }
                                break;
                            }
                            case 2:
                            case 3:
                                mModelMapInfo.setCurDownloadId(null);
                                continueDownload();
                                break;
                            case 4:
                                OfflineRecordInfo i =pm.getNextDownLoadInfo(ownerInfos);
                                if(i == null){
                                    Toast.makeText(mContext, pm.getName() +"下载完成", Toast.LENGTH_SHORT).show();
                                    mModelMapInfo.setCurDownloadId(null);
                                    continueDownload();
                                }else {
                                    CarNetLog.i(TAG + " updateOfflineRecord continue next "+i.getDataId());
                                    mModelMapInfo.setCurDownloadId(i.getDataId());
                                    downloadRecordInfo(i);
                                }
                                break;
                            default:
                                break;
                        }
                    }else{//not same
                        if(info.getStatus() ==1){
                            CarNetLog.i(TAG + " updateOfflineRecord pause download "+info.getDataId());
                            OfflineDataManager.getInstance().pause(info.getDataId());
                        }
                    }
                }else if(curDownloadId == null){
                        CarNetLog.i(TAG + " updateOfflineRecord curDownloadId null ");
                }else{
                        CarNetLog.i(TAG + " updateOfflineRecord curDownloadId: "+curDownloadId+" id: "+info.getDataId());
                }
                // Every update that reached a province broadcasts that province, even when no
                // chaining took place.
                notifyDataUpdate(pm);
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both see an empty current id and start two items. It
     * returns without action while an id is set or getNetType reports 0. Otherwise it takes the
     * model's next map and that map's next item, stores the item id and type 5 before starting it,
     * and broadcasts the map.
     */
    private synchronized void continueDownload() {
        String  curDownloadId;
        CarNetLog.i(TAG + " continueDownload ...");
        boolean bContinue = true;
        curDownloadId = mModelMapInfo.getCurDownloadId();
        if(curDownloadId != null) {
            bContinue = false;
        }
        if(bContinue){
            int netType = getNetType();
            if(netType != 0) {
                ModelProvinceMap pm = mModelMapInfo.getNextDownloadMap();
                if (pm != null) {
                    OfflineRecordInfo[] is =OfflineDataManager.getInstance().getOfflineRecordInfos(pm.getRecordId());
                    OfflineRecordInfo i = pm.getNextDownLoadInfo(is);
                    if (i != null) {
                        mModelMapInfo.setCurDownloadId(i.getDataId());
                        pm.setDownloadType(5);
                        notifyDataUpdate(pm);
                        downloadRecordInfo(i);
                    }
                }
            }
        }
    }

    /**
     * Reached through actionId 11. Maps at type 5 move to 7 and are broadcast, while type 6 maps
     * are left unchanged. The current id is cleared without pausing it at the manager, and nothing
     * is cleared when the province list is empty.
     */
    private void waitDownload(){
        CarNetLog.i(TAG + " waitDownload  ...");
        List<ModelProvinceMap> pms = mModelMapInfo.getProvinces();
        if(pms !=null && pms.size() >0){
            Iterator<ModelProvinceMap> iter = pms.iterator();
            while(iter.hasNext()){
                ModelProvinceMap pm =iter.next();
                if((pm.getDownloadType() ==5
                        || pm.getDownloadType() == 6)){
                    if(pm.getDownloadType() ==5) {
                        CarNetLog.i(TAG + " waitDownload  set ERRWAIT "+pm.getName());
                        pm.setDownloadType(7);
                        notifyDataUpdate(pm);
                    }
                }
            }
            mModelMapInfo.setCurDownloadId(null);
        }
    }

    /**
     * Moves every type 7 map to 6, broadcasts each one, then calls continueDownload. Nothing
     * happens, not even continueDownload, when the province list is null or empty.
     */
    private void resumeDownload(){
        CarNetLog.i(TAG + " resumeDownload  ...");
        List<ModelProvinceMap> pms = mModelMapInfo.getProvinces();
        if(pms !=null && pms.size() >0){
            Iterator<ModelProvinceMap> iter = pms.iterator();
            while(iter.hasNext()){
                ModelProvinceMap pm =iter.next();
                if(pm.getDownloadType() ==7){
                    pm.setDownloadType(6);
                    notifyDataUpdate(pm);
                }
            }
            continueDownload();
        }
    }

    /**
     * Moves maps at types 5, 6 and 7 to type 4 and broadcasts each one. At the manager, only the
     * item held as current id is paused, and then that id is cleared.
     */
    private void pauseAll(){
        CarNetLog.i(TAG + " pauseAll  ...");
        List<ModelProvinceMap> pms = mModelMapInfo.getProvinces();
        if(pms !=null && pms.size() >0){
            Iterator<ModelProvinceMap> iter = pms.iterator();
            while(iter.hasNext()){
                ModelProvinceMap pm =iter.next();
                if(pm.getDownloadType() ==5
                        || pm.getDownloadType() == 6
                        || pm.getDownloadType() == 7){
                    pm.setDownloadType(4);
                    notifyDataUpdate(pm);
                }
            }
            String curDownloadId = mModelMapInfo.getCurDownloadId();
            if(curDownloadId != null) {
                OfflineDataManager.getInstance().pause(curDownloadId);
                mModelMapInfo.setCurDownloadId(null);
            }
        }
    }
    /**
     * If the stored current id no longer has status 1 at the manager, it is treated as stale and
     * cleared. The map is marked 6; when no download is active, continueDownload starts whatever
     * the model returns as next map, otherwise only a broadcast is sent. The province named by dm
     * must exist, because pm is dereferenced without a check.
     */
    public void startOfflineRecord(DownloadModel dm) {
        ModelProvinceMap pm = mModelMapInfo.getProvinceMapByName(dm.getName());
        String curDownloadId = mModelMapInfo.getCurDownloadId();
        if (curDownloadId != null) {
            OfflineRecordInfo curDownloadInfo = OfflineDataManager.getInstance().getOfflineRecordInfo(curDownloadId);
            if (curDownloadInfo.getStatus() != 1) {
                CarNetLog.w(TAG + " startOfflineRecord curDownload status error" + curDownloadId);
                BusinessTubaSdk.printOfflineRecordInfo(curDownloadInfo);
                curDownloadId = null;
                mModelMapInfo.setCurDownloadId(null);
            }
        }
        CarNetLog.i(TAG + " startOfflineRecord set WAIT getName: " + pm.getName() + " getDownloadType: " + pm.getDownloadType());
        pm.setDownloadType(6);
        if (curDownloadId == null) {
            continueDownload();
        }else{
            notifyDataUpdate(pm);
        }
    }

    /**
     * Sets type 4 unless the map is at 3. Items are looked up by dm.getResId(). If the current
     * download is among them, the id is cleared and continueDownload runs before the pause loop,
     * so another queued item can start. Every item at status 1 is paused, and the map is broadcast
     * once.
     */
    public void pauseOfflineRecord(DownloadModel dm) {
        ModelProvinceMap p = mModelMapInfo.getProvinceMapByName(dm.getName());
        if(p != null) {
            if (p.getDownloadType() != 3) {
                p.setDownloadType(4);
            }
            OfflineRecordInfo[] is = OfflineDataManager.getInstance().getOfflineRecordInfos(dm.getResId());
            String curDownloadId = mModelMapInfo.getCurDownloadId();
            CarNetLog.i(TAG + " pauseOfflineRecord notifyDataUpdate p: " + p.getName() + "DownloadType: " + p.getDownloadType());
            if (is != null) {
                for (OfflineRecordInfo i : is) {
                    if (curDownloadId != null) {
                        if (curDownloadId.compareTo(i.getDataId()) == 0) {
                            mModelMapInfo.setCurDownloadId(null);
                            continueDownload();
                        }
                    }
                    if(i.getStatus() ==1){
                        CarNetLog.i(TAG + " pauseOfflineRecord pause: " + i.getDataId());
                        mOfflineDataManager.pause(i.getDataId());
                    }
                }
            }
            notifyDataUpdate(p);
        }
    }

    /**
     * Same pause loop as the DownloadModel overload, but it leaves the download type untouched.
     * updateDownloadType calls it for maps whose type is 4, 6, 7, 8 or 9 and whose status is 1.
     */
    public void pauseOfflineRecord(ModelProvinceMap p) {
        if(p != null) {
            OfflineRecordInfo[] is = OfflineDataManager.getInstance().getOfflineRecordInfos(p.getRecordId());
            String curDownloadId = mModelMapInfo.getCurDownloadId();
            CarNetLog.i(TAG + " pauseOfflineRecord illegal download: " + p.getName() + "DownloadType: " + p.getDownloadType());
            if (is != null) {
                for (OfflineRecordInfo i : is) {
                    if (curDownloadId != null) {
                        if (curDownloadId.compareTo(i.getDataId()) == 0) {
                            mModelMapInfo.setCurDownloadId(null);
                            continueDownload();
                        }
                    }
                    if(i.getStatus() ==1){
                        CarNetLog.i(TAG + " pauseOfflineRecord pause: " + i.getDataId());
                        mOfflineDataManager.pause(i.getDataId());
                    }
                }
            }
            notifyDataUpdate(p);
        }
    }

    /**
     * Type 8 makes later size updates report a downloaded size of 0. If the current item belongs
     * to this record, continueDownload runs before the removals. Every item is removed at the
     * manager, and this method sends no broadcast itself.
     */
    public void cancelOfflineRecord(DownloadModel dm) {
        ModelProvinceMap p = mModelMapInfo.getProvinceMapByName(dm.getName());
        if(p != null) {
            p.setDownloadType(8);
            OfflineRecordInfo[] is =OfflineDataManager.getInstance().getOfflineRecordInfos(dm.getResId());
            String curDownloadId = mModelMapInfo.getCurDownloadId();
            if(is != null){
                for(OfflineRecordInfo i : is){
                    if(curDownloadId != null) {
                        if (curDownloadId.compareTo(i.getDataId()) == 0) {
                            mModelMapInfo.setCurDownloadId(null);
                            continueDownload();
                        }
                    }
                    mOfflineDataManager.remove(i.getDataId());
                }
            }
        }
    }

    /**
     * Type 9 is set, the current id is cleared if it belongs to this record, and every item is
     * removed at the manager. No broadcast and no continueDownload call are made here.
     */
    public void deleteOfflineRecord(DownloadModel dm) {
        ModelProvinceMap p = mModelMapInfo.getProvinceMapByName(dm.getName());
        if(p != null) {
            p.setDownloadType(9);
            OfflineRecordInfo[] is =OfflineDataManager.getInstance().getOfflineRecordInfos(dm.getResId());
            String curDownloadId = mModelMapInfo.getCurDownloadId();
            if(is != null){
                for(OfflineRecordInfo i : is){
                    if(curDownloadId != null) {
                        if (curDownloadId.compareTo(i.getDataId()) == 0) {
                            mModelMapInfo.setCurDownloadId(null);
                        }
                    }
                    mOfflineDataManager.remove(i.getDataId());
                }
            }
        }
    }

    /**
     * Matches the given id against the infos' data ids, not the record ids, and returns the first
     * owning record or null.
     */
    private OfflineRecord getOfflineRecordByRecordId(String id){
        OfflineRecord offlineRecord = null;
        OfflineRecord[] is =OfflineDataManager.getInstance().getOfflineRecords();
        if (is != null) {
            for (OfflineRecord i : is) {
                OfflineRecordInfo[] infos =OfflineDataManager.getInstance().getOfflineRecordInfos(i.getRecordId());
                for (OfflineRecordInfo ii : infos) {
                    if(id.compareTo(ii.getDataId()) ==0){
                        offlineRecord = i;
                        break;
                    }
                }
                if(offlineRecord != null){
                    break;
                }
            }
        }
        return offlineRecord;
    }

    /**
     * Runs downloadGroupOffline on the infos of each record in turn.
     */
    private void downloadAllOffline(OfflineRecord[] datas) {
        for (OfflineRecord info : datas) {
            OfflineRecordInfo[] infos = OfflineDataManager.getInstance().getOfflineRecordInfos(info.getRecordId());
            downloadGroupOffline(infos);
        }
    }

    /**
     * An item with the update flag set is updated. Otherwise status 0, 2 and 3 start the item,
     * while status 1 and any other status are skipped.
     */
    private void downloadGroupOffline(OfflineRecordInfo[] infos) {
        if (infos != null) {
            for (OfflineRecordInfo i : infos) {
                int status = i.getStatus();
                boolean isUpdate = i.isUpdate();
                if (isUpdate) {// 修改
                    mOfflineDataManager.update(i.getDataId());
                    continue;
                }
                if (status == 0) {
                    mOfflineDataManager.start(i.getDataId());
                } else if (status == 1) {
                } else if (status == 2) {
                    mOfflineDataManager.start(i.getDataId());
                } else if (status == 3) {
                    mOfflineDataManager.start(i.getDataId());
                }
            }
        }
    }

    /**
     * Uses the same rules as downloadGroupOffline but returns after the first item it acts on, so
     * each call starts or updates at most one item.
     */
    private void downloadOneOfGroupOffline(OfflineRecordInfo[] infos) {
        if (infos != null) {
            for (OfflineRecordInfo i : infos) {
                int status = i.getStatus();
                boolean isUpdate = i.isUpdate();
                BusinessTubaSdk.printOfflineRecordInfo(i);
                if (isUpdate) {// 修改
                    mOfflineDataManager.update(i.getDataId());
                    Log.e(TAG, "downloadOneOfGroupOffline " + i.getDataId());
                    return;
                }
                if (status == 0) {
                    mOfflineDataManager.start(i.getDataId());
                    Log.e(TAG, "downloadOneOfGroupOffline " + i.getDataId());
                    return;
                } else if (status == 1) {
                } else if (status == 2) {
                    mOfflineDataManager.start(i.getDataId());
                    Log.e(TAG, "downloadOneOfGroupOffline " + i.getDataId());
                    return;
                } else if (status == 3) {
                    mOfflineDataManager.start(i.getDataId());
                    Log.e(TAG, "downloadOneOfGroupOffline " + i.getDataId());
                    return;
                }
            }
        }else{
            Log.e(TAG, "downloadOneOfGroupOffline  infos is null");
        }
    }
    /**
     * Broadcast type 1 carries no province payload; it follows the complete model build in
     * initMapInfo.
     */
    private void notifyDataInit() {
        Intent intent = new Intent();
        intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
        intent.putExtra("type", 1);
        sendBroadcast(intent);
    }
    /**
     * Broadcast type 2 carries the province as an extra, so ModelProvinceMap must be Serializable
     * or Parcelable for this putExtra call to compile.
     */
    private void notifyDataUpdate(ModelProvinceMap pm) {
        Intent intent = new Intent();
        intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
        intent.putExtra("type", 2);
        intent.putExtra("ModelProvinceMap", pm);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent pArg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret =0;
        if(intent != null) {
            DownloadModel model = (DownloadModel) intent.getSerializableExtra("model");
            int actionId = intent.getIntExtra("actionId", 0);
            CarNetLog.i(TAG + " onStartCommand: " + Integer.toString(actionId));
            switch (actionId) {
                case 9:
                    mNetType =1;
                    resumeDownload();
                    break;
                case 10:
                    if(mNetType !=2){
                        pauseAll();
                        mNetType =2;
                    } else {
                        resumeDownload();
                    }
                    break;
                case 11:
                    waitDownload();
                    break;
                case 1:
                    startOfflineRecord(model);
                    break;
                case 2:
                    pauseOfflineRecord(model);
                    break;
                case 3:
                    deleteOfflineRecord(model);
                    break;
                case 8:
                    cancelOfflineRecord(model);
                    break;
                default:
                    break;
            }
            ret =super.onStartCommand(intent, flags, startId);
        }
        return ret;
    }

    /**
     * Returns 1 for Wi-Fi or Ethernet and 2 for mobile. Any other type, and any missing or
     * unavailable network, returns 0.
     */
    private int getNetType(){
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        int netType = 0;
        if (netInfo != null && netInfo.isAvailable()) {
            String name = netInfo.getTypeName();
            CarNetLog.i(TAG + " getNetType:" + name);
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                netType = 1;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = 2;
            }
        } else {
            CarNetLog.i(TAG + " getNetType disconnected");
        }
        return netType;
    }

    /**
     * Deletes the file only if it exists; the result of delete is ignored.
     */
    private void deleteRecordInfoFile(String path){
        File file = new File(path);
        if (file.exists()) {
            CarNetLog.i(TAG + " deleteRecordInfoFile "+path);
            file.delete();
        }
    }

    /**
     * For type 1 items, both base zip files under cn/ are deleted and item files are resolved
     * against LOCALPATH itself; other items resolve under cn/. The item file is kept while the
     * update flag is set, but its .mb file under cn/ is always removed. Example: type 1 with file
     * x deletes LOCALPATH+x and LOCALPATH+cn/x.mb. Paths are joined by plain concatenation, so
     * LOCALPATH must end with a separator.
     */
    private void removeRecordInfoFile(OfflineRecordInfo info){
        String path="";
        if(info.getType() ==1){
            path =DownloadConfig.LOCALPATH;
            String baseZip =DownloadConfig.LOCALPATH + "cn/" + "mapbarbase.zip";
            deleteRecordInfoFile(baseZip);
            String baseTmp =DownloadConfig.LOCALPATH + "cn/" + "mapbarbase.zip.mb";
            deleteRecordInfoFile(baseTmp);
        }else{
            path =DownloadConfig.LOCALPATH + "cn/";
        }
        DBDataItemAttr[] is = DownloadDB.getInstance(mContext).queryDataItemAttrByDataId(info.getDataId());
        for (DBDataItemAttr i : is) {
            CarNetLog.i(TAG + " cleanRemove" + i.toString());
            if(!info.isUpdate()) {
                String pathFile = path + i.getFile();
                deleteRecordInfoFile(pathFile);
            }
            String pathTmp = DownloadConfig.LOCALPATH + "cn/" + i.getFile()+".mb";
            deleteRecordInfoFile(pathTmp);
        }
    }
}
