/*
 * Answers "fastdail" requests that arrive through the Wi-Fi data proxy. requestCommand turns the
 * request path into a name/number map and returns a JSON status. When the SIM is ready and the
 * phone is idle, it also posts the number to mHandler, which wakes the screen and starts a direct
 * call. The reply is built before the call starts, so "success" only means the call was queued.
 * One shared instance is kept in mInstance, and its constructor registers it with the proxy.
 */
package com.elranex.carnet.fastdail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONException;
import org.json.JSONObject;

public class FastdailHttpHandler implements IWifiReceiveDataListener {
	/**
	 * Created lazily by getInstance, and the context from the first call is the one kept
	 * afterwards.
	 */
	public static  FastdailHttpHandler mInstance;
	public Context mContext;
	public  final String PATTERN = "fastdail";
	private TimaWifiProxy proxy;
	private PowerManager.WakeLock m_wakeLockObj = null;//屏幕唤醒锁（拨号时获取）
	public FastdailHttpHandler(Context context){
		mContext = context;
		// Registers this object as the data listener under the PATTERN key and keeps the proxy for
		// parsing request paths.
		proxy = TimaProxyFactory.getInstance(context).registerTimaDataProxy(PATTERN,this);
	}
	public static FastdailHttpHandler getInstance(Context context){
		if(mInstance == null){
			mInstance = new FastdailHttpHandler(context);
		}
		return mInstance;
	}
	@Override
	public HttpEntity requestCommand(String path) {
		CarNetLog.i("cmd = "+path);
		// The proxy splits the request path into key/value pairs, and the "number" value is the
		// one dialled.
		HashMap<String, String> mMap=proxy.URLRequest(path);
		final String name=mMap.get("name");
		final String number=mMap.get("number");
		int callState = getCallState();
		JSONObject json = new JSONObject();
		try {
			// The status is "success" only when the SIM state is SIM_STATE_READY and the call
			// state is CALL_STATE_IDLE. An absent or locked SIM, or a ringing or active call,
			// gives "fail".
			if(checkPhoneNet()){
				if(callState == TelephonyManager.CALL_STATE_IDLE){
					json.put("status", "success");
					//交由Handler唤醒屏幕并拨号
					mHandler.sendMessage(mHandler.obtainMessage(0, number.toString()));
				}
				else{
					json.put("status", "fail");
				}
			}else{
				json.put("status", "fail");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text is written as UTF-8 only when the entity is streamed to the client, not at
		// this point.
		HttpEntity entity = new EntityTemplate(
				new ContentProducer() {
					public void writeTo(final OutputStream outstream)
							throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(
								outstream, "UTF-8");
						writer.write(json.toString());
						writer.flush();
					}
				});
		return entity;
	}

	@Override
	public void onSocketConnectStatus(int status) {
		
	}
	//唤醒屏幕并拨打电话
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The screen is woken before the call intent starts, so the dialer comes up on a lit
			// screen.
			AcquireWakeLock();
		call(msg.obj.toString());
		};
	};
	/**
	 * 直接拨打电话
	 * @param number 电话号码
	 */
	 public void call(String number){
	 	// For example, the number "12345" becomes the URI "tel:12345".
	 	Uri uri = Uri.parse("tel:"+number);
		// ACTION_CALL places the call without a confirmation step and needs the CALL_PHONE
		// permission.
		Intent call = new Intent(Intent.ACTION_CALL,uri);
		mContext.startActivity(call);
	 }
	 /**
	  * 检测call状态
	  */
	 public int getCallState(){
		 TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = tm.getCallState();
		return callState;
	 }
	 /*
	  * 检测SIM卡
	  */
	 private boolean checkPhoneNet(){
		 final TelephonyManager mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY: // 存在且可用 
				return true;
			default:
				return false;
			}
	 }
		 /**
		 * 唤醒屏幕
		 */
		public void AcquireWakeLock()
		{
			PowerManager powerManager = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and ON_AFTER_RELEASE
			// keeps it on briefly after release. Each call creates a new lock and overwrites
			// m_wakeLockObj.
			m_wakeLockObj = powerManager.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE
							| PowerManager.FULL_WAKE_LOCK,"CarNet");
			m_wakeLockObj.acquire();
		}
		/**
		 * 释放屏幕唤醒
		 */
		public void ReleaseWakeLock()
		{
			// The guard makes repeated calls harmless, and clearing the field lets a later
			// AcquireWakeLock start with a fresh lock.
			if (m_wakeLockObj != null && m_wakeLockObj.isHeld()) {
				m_wakeLockObj.release();
				m_wakeLockObj = null;
			}
		}
}
