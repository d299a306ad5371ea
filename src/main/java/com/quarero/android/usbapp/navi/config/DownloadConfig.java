/*
 * Shared constants for the offline map download flow: service action codes, broadcast and storage
 * names, and the status codes stored for each download.
 */
package com.quarero.android.usbapp.navi.config;

import android.os.Environment;

public class DownloadConfig {
    /**
     * Action codes 1 to 11 are all distinct, so a single int identifies which service action was
     * requested.
     */
    public static final int SERVICE_ACTION_START = 1;
    public static final int SERVICE_ACTION_PAUSE = 2;
    public static final int SERVICE_ACTION_DELETE = 3;
    public static final int SERVICE_ACTION_STOPSERVICE = 4;
    public static final int SERVICE_ACTION_BASE_START = 5;
    public static final int SERVICE_ACTION_BASE_PAUSE = 6;
    public static final int SERVICE_ACTION_BASE_DELETE = 7;
    public static final int SERVICE_ACTION_CANCEL = 8;// 等待取消
    public static final int SERVICE_ACTION_NETWIFI = 9;//wifi
    public static final int SERVICE_ACTION_NET3G = 10;//3g
    public static final int SERVICE_ACTION_NETDISCONNECT = 11;//网络未连接
    public static final String ACTOIN_BROADCASTRECEIVER = "com.quarero.navi.ResfreshProgressBroadcastReceiver";

    public static final String DOWNLOAD_DATA_JSON_TIME_KEY = "down_data_json_time_key";
    public static final String SERVER_DATA_JSON_ROOT_URL = "http://mapbarhome.ellaza.com/app/?tp=128&mdn=nav_46_ec_tri";// 服务器端json文件
    public static final String LOCAL_DATA_JSON_NAME = "data.wop";// 本地保存的json文件名，上面的是在线的
    /**
     * Evaluated once when the class loads. It ends with a slash, so callers append file names or
     * cn/ directly, as BusinessTubaSdk does.
     */
    public static final String LOCALPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/map/";// 离线下载地址存放在sdcard上的目录
    public static final String MARK = "QYFW";
    public static final int BR_COMPLETE = 1;//百分之百的广播

    //down_status为1时表示正在下载，为2时表示下载暂停，为3时表示排队等待，为4时表示下载失败，为5时表示下载完成，在数据库表中表示为down_status字段。
    public static final int DOWN_STATUS_DOWNING = 1;		//正在下载
    public static final int DOWN_STATUS_STOP = 2;			//下载暂停
    public static final int DOWN_STATUS_WAIT = 3;			//排队等待
    public static final int DOWN_STATUS_FAIL = 4;			//下载失败
    public static final int DOWN_STATUS_SUCCESS = 5;		//下载完成
    
    //在产品的下载列表中进度状态显示与下载状态status映射关系
  	public static final int DOWN_STATUS_TYPE_DOWNING = 1;     //正在下载
  	/**
  	 * This display set reuses values from the down_status set with different meanings. For
  	 * example, 2 means success here but paused there, so a value must only be compared within its
  	 * own set.
  	 */
  	public static final int DOWN_STATUS_TYPE_SUCCESS = 2;     //下载完成
  	public static final int DOWN_STATUS_TYPE_WAIT = 3;		//排队等待
    
}
