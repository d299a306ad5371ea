/*
 * Finds and joins nearby hotspots whose SSID starts with WIFI_AP_HEADER. init must run first: it
 * loads WifiUtils, builds the timeout thread and registers WifiapBroadcast, and the other methods
 * depend on these. searchAp starts a 30-second WTSearchProcess and a scan. The receiver turns scan
 * and connect broadcasts into mHandler messages, which report either the filtered list or, if the
 * timer fires first, a timeout. connectAp adds the network, and mHandler reports success when a
 * CONNECTED state arrives for a prefixed SSID.
 */
package com.elranex.carnet.wifisdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.util.WifiUtils;
import com.elranex.carnet.wifisdk.config.WifiConfig;
import com.elranex.carnet.wifisdk.interf.IConnectApListener;
import com.elranex.carnet.wifisdk.interf.ISearchWifiApListener;

import java.util.ArrayList;
import java.util.List;

/** 
 * WT_WIFI客户端AP（连接WIFI热点）功能
 * 
 */
public class WifiClientManager {
	private WifiUtils mWifiUtils;
	private Context mContext;
	private Resources res;
	WifiapBroadcast mWifiapBroadcast;
	WTSearchProcess mSearchApProcess;
	/**
	 * Guards init so the receiver is registered only once; destory resets it, so a later init
	 * registers the receiver again.
	 */
	boolean  isInit=false;
	private static WifiClientManager mWifiClientManager;
    
	/**
	 * 获取WT WIFIAP热点管理单例
	 */
	public static WifiClientManager getInstance(Context context){
		// Lazy single instance; later contexts passed here are ignored.
		if(mWifiClientManager == null){
			mWifiClientManager = new WifiClientManager(context);
		}
		return mWifiClientManager;
	}
	/**
	 * 搜索周边APP创建的热点回调
	 */
	ISearchWifiApListener mISearchWifiApListener;
	/**
	 * 连接WIFI热点回调
	 */
	IConnectApListener mIConnectApListener;

	/**
	 * Gathers matches across searches and is never cleared here. The same list object goes to
	 * every success callback, so callers also see later additions.
	 */
	List<String> mWifiApList = new ArrayList<String>();

	/**
	 * WifiClientManager构造方法
	 * 
	 * @param context
	 */
	public WifiClientManager(Context context) {
		this.mContext = context;
	}
	/**
	 * 外部调用初始化方法
	 */
	public void init(){
		if(!isInit){
			isInit=true;
		res = mContext.getResources();
		mWifiUtils = WifiUtils.getInstance(mContext);
		mSearchApProcess = new WTSearchProcess();
		initBroadcast();
		}
	}
	/**
	 * 销毁的时候调用
	 */
	public void destory(){
		// The null check lets destory run twice, but init must have run, since mWifiUtils is read
		// below.
		if(mWifiapBroadcast != null){
			mContext.unregisterReceiver(mWifiapBroadcast);
			mWifiapBroadcast = null;
		}
		isInit=false;
		//处于连接状态，则断开。
		if(mWifiUtils.getSSID().startsWith(WifiConfig.WIFI_AP_HEADER)){
			disconnectAp();
		}
	}

	/**
	 * 启动搜索WIFI列表
	 * @param listener 搜索结果回调
	 */
	public void searchAp(ISearchWifiApListener listener) {
		mISearchWifiApListener = listener;
		// The timeout thread starts before the scan is requested, so the 30000 ms window also
		// covers turning the hotspot off and Wi-Fi on.
		mSearchApProcess.start();
		
		//若本机热点已开启，先关闭热点再搜索。
		if(mWifiUtils.getWifiApStateInt() == 13||mWifiUtils.getWifiApStateInt() == 3){
			// The hotspot is rebuilt with its current SSID and the false flag, which turns it off
			// before scanning.
			mWifiUtils.createWiFiAP(mWifiUtils.createWifiInfo(mWifiUtils.getApSSID(), "", 1, "ap"),false);
		}
		if(!mWifiUtils.mWifiManager.isWifiEnabled()){
			mWifiUtils.OpenWifi();
		}
		 mWifiUtils.startScan();
	}

	/**
	 * 连接带指定APssid的APP热点
	 * @param ssid 热点名称
	 * @param listener 连接回调
	 */
	public void connectAp(String ssid, IConnectApListener listener) {
		// Only the latest listener is kept; a second connectAp replaces the first.
		mIConnectApListener = listener;
		mWifiUtils.OpenWifi();
		// Success is reported later by mHandler for any connected network with the prefix, not
		// only for this ssid.
		WifiConfiguration localWifiConfiguration = mWifiUtils.createWifiInfo(ssid, "", 1,"wt");
		mWifiUtils.addNetwork(localWifiConfiguration);
	}

	/**
	 * 主动断开WIFI连接
	 */
	public void disconnectAp(){
		// Acts on whichever network is connected now; saveConfiguration makes the removal persist.
		int networkId = mWifiUtils.getWifiInfo().getNetworkId();
		mWifiUtils.disconnectWifi(networkId);
		mWifiUtils.removeNetwork(networkId);
		mWifiUtils.mWifiManager.saveConfiguration();
		
	}
	
	// 初始化广播监听器，用于侦听 热点扫描、热点连接状态以及网络连接状态
	private void initBroadcast() {
		mWifiapBroadcast = new WifiapBroadcast();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(mWifiapBroadcast, filter);

	}

	/**
	 * WIF状态获取结果监听类
	 *
	 */
	public class WifiapBroadcast extends BroadcastReceiver {
		private NetworkInfo mNetworkInfo;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				Message msg = mHandler.obtainMessage(WifiConfig.ApScanResult);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				// Only the CONNECTED detailed state posts a result; connecting, disconnecting and
				// all other states are ignored.
				mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(mNetworkInfo.getDetailedState() == DetailedState.CONNECTED){
					Message msg = mHandler.obtainMessage(WifiConfig.ApConnectResult);
					mHandler.sendMessage(msg);
				}
			}
		}

	}

	/**
	 * WiFiAP搜索及连接检测线程
	 */
	class WTSearchProcess implements Runnable {
        public boolean running = false;
        private long startTime = 0;
        private Thread thread=null;

        public void run() {
            while (running) {

				// Only the timeout ends this loop on its own; a scan result ends it through stop
				// in mHandler. Started at t=0 with no scan result, it posts ApSearchTimeOut at
				// about t=30000.
				if (((System.currentTimeMillis()-startTime)>=30000)) {
					Message msg = mHandler.obtainMessage(WifiConfig.ApSearchTimeOut);
					mHandler.sendMessage(msg);
					running = false;
				}
				try {
					// 10 ms between clock checks.
					Thread.sleep(10l);
				} catch (Exception e) {
				}
            }
        }

        public void start() {
            thread = new Thread(this);
            running = true;
            startTime = System.currentTimeMillis();
            thread.start();
        }

        public void stop() {
            running = false;
            thread = null;
            startTime =0;
        }
    }

	/**
	 * WiFi状态结果监听
	 */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WifiConfig.ApScanResult:
					 // Results are read from WifiManager, not from the broadcast. Only SSIDs with
					 // the prefix are added, and duplicates are skipped.
					 int size = mWifiUtils.mWifiManager.getScanResults().size();
					 if(size > 0){
						 for(int i = 0;i<size;i++){
							 String apSSID = mWifiUtils.mWifiManager.getScanResults().get(i).SSID;
							 if(apSSID.startsWith(WifiConfig.WIFI_AP_HEADER)){
								 if(!mWifiApList.contains(apSSID)){
									 mWifiApList.add(apSSID);
								 }
							 }
						 }
					 }
					 // Success is reported even when this scan found no prefixed SSID; the list
					 // may be empty or may hold only earlier matches.
					 if(mISearchWifiApListener != null){
						 mISearchWifiApListener.success(mWifiApList);
					 }
					mSearchApProcess.stop();
                    break;
				case WifiConfig.ApSearchTimeOut:
					mSearchApProcess.stop();
					if(mISearchWifiApListener!=null){
						mISearchWifiApListener.onTimeOut();
					}
					break;
				case WifiConfig.ApConnectResult:
					mWifiUtils.setNewWifiManagerInfo();
					String apSSID = mWifiUtils.getSSID();
					// A connection to a network without the prefix is ignored; connecting has no
					// failure callback.
					if(apSSID.startsWith(WifiConfig.WIFI_AP_HEADER)){
						if(mIConnectApListener != null){
							mIConnectApListener.onSuccess();
						}
					}
					break;
                default:
                    break;
            }
        }
    };
}
