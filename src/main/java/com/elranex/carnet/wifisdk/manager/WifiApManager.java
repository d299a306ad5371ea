/*
 * Turns the device into a Wi-Fi hotspot whose SSID carries the CarnetAp_ prefix, and reports the
 * outcome asynchronously. createWifiAp closes Wi-Fi and restarts the hotspot through WifiUtils. It
 * then starts a CreateAPProcess thread that polls the hotspot state. When the state looks up, or
 * 30 seconds pass, that thread posts to mHandler, which stops the poll and calls the stored
 * listener with success or failure. Only one poll runs at a time.
 */
package com.elranex.carnet.wifisdk.manager;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.WifiUtils;
import com.elranex.carnet.wifisdk.R;
import com.elranex.carnet.wifisdk.config.CarnetWifiCode;
import com.elranex.carnet.wifisdk.config.WifiConfig;
import com.elranex.carnet.wifisdk.interf.ICreateWifiApListener;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * AP模式控制管理类
 *
 */
public class WifiApManager {

	private Context mContext;
	private WifiUtils mWifiUtils;
	private Resources res;
	private ICreateWifiApListener mICreateWifiApListener;
	private CreateAPProcess     mCreateApProcess;

    /**
     * Single shared instance; the context given on the first getInstance call is the one every
     * later caller gets.
     */
    private static WifiApManager mWifiApManager;
	/**
	 * 获取AP控制管理的单例
	 * @param context
	 */
	public static WifiApManager getInstance(Context context){
		if(mWifiApManager == null){
			mWifiApManager = new WifiApManager(context);
		}
		return mWifiApManager;
	}

	/**
	 * WifiApManager构造函数
	 * @param context
	 */
	public WifiApManager(Context context){
		this.mContext = context;
		init();
	}

	private void init(){
		res = mContext.getResources();
		mWifiUtils = WifiUtils.getInstance(mContext);
	}

	/**
	 * 创建WTWifiAp
	 * @param listener 创建回调
	 */
	public void createWifiAp(final ICreateWifiApListener listener) {
		// A call made while an earlier check is still polling does nothing, so the earlier
		// listener keeps the result.
		if(mCreateApProcess==null||!mCreateApProcess.running){
		mICreateWifiApListener = listener;
		// A reported state of 4 fails at once with NOSUPPORT_CREATEAP; no hotspot change is made
		// and no poll is started.
		if(mWifiUtils.getWifiApStateInt() == 4){
			if(mICreateWifiApListener != null){
				mICreateWifiApListener.onFail(CarnetWifiCode.NOSUPPORT_CREATEAP,res.getString(R.string.wifiap_dialog_createap_nonsupport));
			}
			CarNetLog.i(res.getString(R.string.wifiap_dialog_createap_nonsupport));
		}else{
			if(mWifiUtils.mWifiManager.isWifiEnabled()){
				mWifiUtils.closeWifi();
			}
			//先以默认热点配置关闭AP，再以车机名称开启AP
			mWifiUtils.createWiFiAP(WifiUtils.getInstance(mContext).createWifiInfo("CarnetAp_"+Build.BRAND,"",1,"ap"),false);
			// Both calls build the same SSID, because getLocalHostName also returns Build.BRAND.
			// The literal prefix matches WIFI_AP_HEADER, which the handler requires before it
			// reports success.
			mWifiUtils.createWiFiAP(mWifiUtils.createWifiInfo("CarnetAp_"+getLocalHostName(),"",1,"ap"),true);
			
			// The poll object is reused across calls; start gives it a fresh thread and start time
			// each time.
			if(mCreateApProcess==null)
				mCreateApProcess = new CreateAPProcess();
			mCreateApProcess.start(); 
		}
	}
	}
	
	/**
	 * 获取车机名称
	 * @return String
	 */
	public String getLocalHostName(){
		return Build.BRAND;
	}
	
	/** 
	 * 使用 setWifiApEnabled方式创建热点，WifiManager没有开放该接口
	 * @param enabled 
	 * @return ret 
	 */ 
	public boolean setWifiApEnabled(boolean enabled) { 
	    // Returns whatever the hidden WifiManager method returns; if the lookup, the call or the
	    // cast throws, the caught exception leaves ret false.
	    boolean ret = false; 
	    try { 
	        WifiConfiguration config = new WifiConfiguration(); 
	        config.SSID="YRCCONNECTION";
	        config.preSharedKey="YOUR_AP_PASSWORD";
	        // Looked up by reflection because the method is not public API; getMethod throws
	        // NoSuchMethodException on a platform that lacks it.
	        Method method = mWifiUtils.mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,boolean.class); 
	        
	        ret = (Boolean) method.invoke(mWifiUtils.mWifiManager,config,enabled);
	        
	    } catch (Exception e) { 
	    } 
	    return ret;
	}
    /**
     * 生成指定长度的随机数字串
     * 
     * @param NumLen
     * @return
     */
    public String getRandomNumStr(int NumLen) {
        // Seeded from the clock, so two calls in the same millisecond give the same digits. A zero
        // or negative NumLen gives an empty string. With NumLen 4, four nextInt(10) draws each add
        // one digit, for example "0427", so leading zeros are kept.
        Random random = new Random(System.currentTimeMillis());
        String str = "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < NumLen; i++) {
            int num = random.nextInt(10);
            str = String.valueOf(num);
            sb.append(str);
        }
        return sb.toString();
    }
    
    
    /**
     * 校验是否AP已经创建成功线程
     * 
     */
    class CreateAPProcess implements Runnable {
        /**
         * Loop flag; it is cleared by the loop itself after posting, or by stop from the handler
         * or from destory.
         */
        public boolean running = false;
        private long startTime = 0;
        private Thread thread=null;

        public void run() {
            while (running) {

				// The loop ends on state 3 or 13, or after 30000 ms. For example, started at t=0
				// with the hotspot never up, it posts at about t=30000, and the handler then
				// reports failure because it reads the state again.
				if (mWifiUtils.getWifiApStateInt() == 3||mWifiUtils.getWifiApStateInt() == 13||((System.currentTimeMillis()-startTime)>=30000)) {
					Message msg = mHandler.obtainMessage(WifiConfig.ApCreateAPResult);
					mHandler.sendMessage(msg);
					running = false;
				}
				try {
					// 5 ms pause between state reads.
					Thread.sleep(5l);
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

        /**
         * Clears the flag; the running thread leaves its loop after its current sleep and is not
         * joined.
         */
        public void stop() {
            running = false;
            thread = null;
            startTime =0;
        }
    }

	/**
	 * Built with the no-argument Handler constructor, so results are handled on the looper of the
	 * thread that created this manager, not on the poll thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiConfig.ApCreateAPResult:

				mCreateApProcess.stop();
				String ssid = mWifiUtils.getApSSID();
				mWifiUtils.getLocalIPAddress();
				// Success needs both an up state (3 or 13) and an SSID starting with
				// WIFI_AP_HEADER; a timeout, or a hotspot under another name, ends in
				// CREARTEAP_FAIL.
				if ((mWifiUtils.getWifiApStateInt() == 3 ||mWifiUtils.getWifiApStateInt() == 13)&& ssid.startsWith(WifiConfig.WIFI_AP_HEADER)) {
					if(mICreateWifiApListener != null){
						mICreateWifiApListener.success(ssid);
					}
				}else{
					if(mICreateWifiApListener != null){
						mICreateWifiApListener.onFail(CarnetWifiCode.CREARTEAP_FAIL,res.getString(R.string.wifiap_text_createap_fail));
					}
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Stops only the poll; a result message that is already queued is still delivered to the
     * listener.
     */
    public void destory(){
		if(mCreateApProcess!=null)
			mCreateApProcess.stop();
    }
    
}
