/*
 * Manages offline data packages using a download database and a shared map of running Async tasks
 * keyed by data id (Constant.mapTask). init must run first: it stores the context and listener,
 * creates the app folder and thread pool, and loads the initial data, which also sets the db field
 * the other operations use. start, pause, update and remove act on a live task when the map holds
 * one for the id. Otherwise they change the database record and files directly. Each then reports
 * its result through the listener's onOfflineDataEvent. The nested classes hold the int codes used
 * for events, errors, download statuses and data types.
 */
package com.ellaza.offlinednload;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ellaza.controller.data.DBDataItem;
import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.data.DBRoot;
import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.controller.task.Async;
import com.ellaza.controller.utils.Constant;
import com.ellaza.controller.utils.JsonDataFactory;
import com.ellaza.controller.utils.Tools;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfflineDataManager {
    /**
     * Created by getInstance on its first call; init returns this same object so calls can be
     * chained.
     */
    private static OfflineDataManager instance = null;
    /**
     * Set once initial data has been loaded; onDestroy clears it so that a later init loads the
     * data again.
     */
    private boolean  isInit = false;
    private Context mContext;
    private OfflineDataListener listener;
    private DownloadDB db;
    private ExecutorService FULL_TASK_EXECUTOR;
    /**
     * 获取单例
     * 
     * @return
     */
    public static OfflineDataManager getInstance() {
        if (instance == null) {
            instance = new OfflineDataManager();
        }
        return instance;
    }
    
    /**
     * An empty or null path only reports FAIL with APPPATH_ERROR: no executor is created and the
     * database is not opened, so the download methods need a successful call first.
     */
    public OfflineDataManager init(Context pContext, OfflineDataListener pListener, String pAppPath) {
        this.mContext = pContext;
        this.listener = pListener;
        if (TextUtils.isEmpty(pAppPath)) {
            listener.onOfflineDataEvent(Event.FAIL, Error.APPPATH_ERROR, null);
        } else {
            // Stored globally; mkdirs also creates missing parent folders, and its result is not
            // checked, so an existing folder is fine.
            Constant.APPPATH = pAppPath;
            File file = new File(Constant.APPPATH);
            file.mkdirs();
            
            // Cached pool: each started download gets its own thread when none is idle, so several
            // packages can download at the same time.
            FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
            getInitData(isInit); // 初始化数据
        }
        return instance;
    }
    
    public void addOfflineDataListener(OfflineDataListener pListener) {
        this.listener = pListener;
        // Each Async took its listener from the field when start created it, so the tasks already
        // in the map are handed the new listener as well.
        Tools.addListenerToAsync(Constant.mapTask, pListener);// 添加线程回调接口
    }
    
    public void onDestroy() {
        // Tasks are only paused and stay in Constant.mapTask, so start, pause and remove still
        // find them by data id afterwards.
        Collection<Async> c = Constant.mapTask.values();
        Iterator<Async> it = c.iterator();
        while (it.hasNext()) {
            Async a = it.next();
            a.pause();
        }
        isInit = false;
    }
    
    /**
     * The parameter shadows the field; the field is written at the end, so a second init without
     * onDestroy only sends INIT again.
     */
    private void getInitData(boolean isInit) {
        Tools.addListenerToAsync(Constant.mapTask, listener);// 添加线程回调接口
        if (isInit) { // 已初始化
            listener.onOfflineDataEvent(Event.INIT, Error.NONE, null);
        } else {
            db = DownloadDB.getInstance(mContext);
            // Every record still marked START is set to PAUSE here, before this manager has
            // started any task.
            db.updateDownloadStatusByStauts(Status.START, Status.PAUSE);
            // Without mounted external storage, FAIL with SDCARD_ERROR is reported instead of
            // loading the JSON data, yet isInit still becomes true below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JsonDataFactory.initJsonData(mContext,listener);
            } else {
                listener.onOfflineDataEvent(Event.FAIL, Error.SDCARD_ERROR, null);
            }
            this.isInit = true;
        }
    }
    
    /**
     * @param dataId
     */
    public void start(String dataId) {
        System.out.println("start()");
        DBDataItem dataItem = db.queryDBDataItemByDataId(dataId);
        // One task per data id: a second start for a package already in the map creates nothing
        // and only reports START with that task's current info.
        if (!Constant.mapTask.containsKey(dataId)) {
            Async continueTask = new Async();
            continueTask.setItem(dataItem);
            continueTask.setContext(mContext);
            continueTask.setListener(listener);
            // The task is put in the map before it runs, so a quick pause or remove for this id
            // finds it.
            Constant.mapTask.put(dataId, continueTask);
            continueTask.executeOnExecutor(FULL_TASK_EXECUTOR, dataItem.getUrl());// 多线程
        } else {
            Async async = Constant.mapTask.get(dataId);
            listener.onOfflineDataEvent(Event.START, Error.NONE, async.getItem().getInfo());
        }
    }
    
    /**
     * @param dataId
     */
    public void pause(String dataId) {
        System.out.println("pause()");
        OfflineRecordInfo info = null;
        if (Constant.mapTask.containsKey(dataId)) {
            Async continueTask = Constant.mapTask.get(dataId);
            continueTask.pause();
            info = continueTask.getItem().getInfo();
        } else {
            // With no task for this id, the stored info is reported, with its status set to PAUSE.
            info = db.queryOfflineRecordInfoByDataId(dataId);
        }
        info.setStatus(Status.PAUSE);
        listener.onOfflineDataEvent(Event.PAUSE, Error.NONE, info);
    }
    
    /**
     * @param dataId
     */
    public void update(String dataId) {
        System.out.println("update()");
        /* 清空缓存和记录，重新从第一个包开始下载 */
        DBDataItem dataItem = db.queryDBDataItemByDataId(dataId);
        // Read first, before the item's is_update is set to 0 below.
        boolean isUpdate = dataItem.getInfo().isUpdate();
        if (Constant.mapTask.containsKey(dataId)) { /* 正在下载中就直接清空缓存和记录 */
            Async continueTask = Constant.mapTask.get(dataId); // 根据下载状态得到异步线程
            dataItem.setIs_update(0);
            // The task gets the item with is_update cleared, and then remove() deletes its
            // downloaded files.
            continueTask.setItem(dataItem); // 为异步线程的成员变量DataItem重新赋值
            continueTask.remove(); // 移除下载文件
        } else { /* 已经暂停或者失败时直接清空缓存和记录 */
            DBDataItemAttr[] attr = db.queryDataItemAttrByDataId(dataItem.getDataid());
            // Sizes and status go to 0 in the database, then the files are deleted and the
            // in-memory item is reset to match.
            db.updateDownloadAllSizeAndStatus(dataId, 0, 0); // 清空下载进度记录
            Tools.removeFile(dataItem, attr);
            dataItem.setDown_size(0);
            dataItem.setDown_status(0);
        }
        
        // Rebuilds this package's data from the stored root JSON (camera packages from
        // other_json_content) and rereads its info, so the listener gets the refreshed record.
        if (isUpdate) { // 有更新时刷新数据并重新读取信息
            DBRoot db_dbRoot = db.queryRoot();
            if (dataItem.getInfo().getType() != DataType.CAMERA) {
                JsonDataFactory.updateBaseAndProvinceDataBean(db_dbRoot.getJson_content(), dataId, true);
            } else {
                JsonDataFactory.updateCameraDataBean(db_dbRoot.getOther_json_content(), true);
            }
            OfflineRecordInfo newInfo = db.queryOfflineRecordInfoByDataId(dataId);
            dataItem.setInfo(newInfo);
        }
        listener.onOfflineDataEvent(Event.UPDATE, Error.NONE, dataItem.getInfo());
    }
    
    /**
     * @param dataId
     */
    public void remove(String dataId) {
        System.out.println("remove()");
        OfflineRecordInfo info = null;
        if (Constant.mapTask.containsKey(dataId)) {
            Async continueTask = Constant.mapTask.get(dataId);
            continueTask.remove(); // 正在下载中就移除任务
            info = continueTask.getItem().getInfo();
        } else {
            // Progress is cleared before the item is queried, so the info reported below comes
            // from the reset record.
            db.updateDownloadAllSizeAndStatus(dataId, 0, 0); // 清空下载进度记录
            DBDataItem dataItem = db.queryDBDataItemByDataId(dataId);
            DBDataItemAttr[] attr = db.queryDataItemAttrByDataId(dataItem.getDataid());
            Tools.removeFile(dataItem, attr);
            info = dataItem.getInfo();
        }
        // Removed packages are reported back in INIT status, the same as a package that was never
        // downloaded.
        info.setStatus(Status.INIT);
        listener.onOfflineDataEvent(Event.REMOVE, Error.NONE, info);
    }
    
    /**
     * 获得所有的离线数据包
     * 
     * @return
     */
    public OfflineRecord[] getOfflineRecords() {
        // Gets the database through the context instead of using the db field.
        OfflineRecord[] or = DownloadDB.getInstance(mContext).queryOfflineRecords();
        return or;
    }
    
    /**
     * 根据资料包id获取本数据包下所有数据,或者根据RIID获取本RI包下所有数据
     * 
     * @param dataId
     * @return
     */
    public OfflineRecordInfo[] getOfflineRecordInfos(String dataId) {
        // The given id is passed to the query by RI id.
        OfflineRecordInfo[] info = db.queryOfflineRecordInfosByRIid(dataId);
        return info;
    }
    
    /**
     * 根据数据包id获取本数据包信息
     * 
     * @param dataId
     * @return
     */
    public OfflineRecordInfo getOfflineRecordInfo(String dataId) {
        OfflineRecordInfo info = db.queryOfflineRecordInfoByDataId(dataId);
        return info;
    }
    /**
     * 回调事件
     */
    public static class Event {
        public static final int INIT = 0;
        public static final int START = 1;
        public static final int UPDATE = 2;
        public static final int PAUSE = 3;
        public static final int REMOVE = 4;
        /**
         * FAIL is the only negative event code.
         */
        public static final int FAIL = -1;
        public static final int TRACKING = 10;
    }
    /**
     * 回调错误类型
     */
    public static class Error {
        public static final int NONE = 0; // 无错误
        public static final int NET_ERROR = 1; // 网络错误
        public static final int SDCARD_ERROR = 2; // 本地存储错误
        public static final int VALIDATA_ERROR = 3; // 本地数据校验错误
        public static final int APPPATH_ERROR = 4; // 设置app的本地路径错误
        public static final int OTHER_ERROR = 5; // 其他错误
    }
    /**
     * 数据下载状态
     */
    public class Status {
        public static final int INIT = 0; // 初始化
        public static final int START = 1; // 下载
        public static final int PAUSE = 2; // 暂停
        public static final int COMPLETED = 4; // 下载完成
        public static final int FAIL = 3; // 下载错误
    }
    /**
     * 数据类型
     */
    public class DataType {
        public static final int BASE = 1;
        public static final int MAP = 2;
        public static final int NAVI = 3;
        public static final int CAMERA = 4;
    }
}
