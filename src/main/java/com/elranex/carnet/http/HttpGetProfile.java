/*
 * Fetches the session profile from the server until a token is obtained, then stores the token and
 * related settings in preferences and stops. restart sets mNeedPost and subscribes to network
 * changes. States 0 and 1 start a timer that posts at once and then every 120 s on a fresh thread,
 * while -1 stops it. Every result, null included, goes to the Handler, which parses it, saves the
 * token and optional values, broadcasts completion, and calls finish to unsubscribe and stop
 * polling. Calling restart after finish runs the whole cycle again.
 */
package com.elranex.carnet.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.notification.NotifyManager;
import com.elranex.carnet.user.UserManager;
import com.elranex.carnet.vt.modle.MobileSyncInfo;
import com.elranex.carnet.vt.modle.VtSyncInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpGetProfile {
    private static HttpGetProfile mInstance;
    protected static final String TAG = HttpGetProfile.class.getSimpleName();
    /**
     * True while a token is still wanted; it guards both StartRequest and restart, so the network
     * observer is registered only once per cycle.
     */
    private boolean mNeedPost;
    private Context mContext;
    private TimerTask mTimerTask;
    /**
     * Created lazily by StartRequest and set to null by StopRequest, since a cancelled Timer
     * cannot take new tasks.
     */
    private Timer mTimer;


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					String result = (String) msg.obj;
					try {
						parseResult(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Second exit path: if parsing did not reach finish, for a body with no token,
					// but a non-empty token is already stored, polling still ends.
					if (mNeedPost) {
						PreferencesUtil prefUtil = PreferencesUtil.getInstance(mContext);
						String token = prefUtil.getString("token");
						if (token != null && !token.isEmpty()) {
							finish();
						}
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public HttpGetProfile(Context context) {
    	mContext = context;
    	mNeedPost = false;
    	mTimerTask = null;
    	mTimer = null;
    	restart();
    }
    
    public static HttpGetProfile getInstance(Context context) {
    	if (mInstance == null) {
    		mInstance = new HttpGetProfile(context);
    	}
		return mInstance;
	}

	private class getProfileRunnable implements Runnable {

		@Override
		public void run() {
			// The result is sent even when null; parseResult then returns early, and the timer
			// waits for its next tick.
			String res = post();
			Message message = Message.obtain();
			message.what = 0;
			message.obj = res;
			handler.sendMessage(message);
		}
		
	}
	
	private void StartRequest() {
		// mTimerTask doubles as a running flag, so repeated network updates do not stack
		// schedules.
		if (mNeedPost && mTimerTask == null) {
			//开启定时器
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					getProfileRunnable runnable = new getProfileRunnable();
					Thread t = new Thread(runnable);
					t.start();
				}
			};
			if (mTimer == null) {
				mTimer = new Timer(true);
			}
			if(mTimer != null) {
				mTimer.schedule(mTimerTask, 0x0, 0x1d4c0/*120000*/);
			}
			
		}
	} 
	
	private void StopRequest() {
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Uses the same what code as the worker thread, so the result goes through the same parsing
	 * path in the handler.
	 */
	private void sendMessage(String result) {
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = 0;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	
	/**
	 * Blocking call that gathers vehicle details from VtSyncInfo, phone details from
	 * MobileSyncInfo, the push client id and the user's phone number into one JSON object,
	 * skipping null values. It returns the body on status 200 and null on any other status or
	 * caught exception.
	 */
	public String post() {
		String url = HttpCommon.getActionUrl("getProfile");
		HttpPost httpRequest = new HttpPost(url);
		// 先封装一个 JSON 对象
		httpRequest.addHeader("Content-Type", "application/json");
		try {
			JSONObject obj = new JSONObject();
			
			VtSyncInfo vtInfo = new VtSyncInfo(mContext);
			String vehicleId = vtInfo.getDeviceId();
			String avnModuleType = vtInfo.getModelType();
			vtInfo.getType();
			String avnManufacturer = vtInfo.getManufacturer();
			String avnSolutionProvider = vtInfo.getSolutionProvider();
			String avnIcChip = vtInfo.getIcChip();
			String avnOsType = vtInfo.getOsType();
			String dealer = vtInfo.getShopName();
			String dealerMaintenanceNo = vtInfo.getSaleTel();
			String provinceName = vtInfo.getProvince();
			String cityName = vtInfo.getCity();
			String cid = NotifyManager.getCID(mContext);
			if (vehicleId != null) obj.put("vehicleId", vehicleId);
			if (avnModuleType != null) obj.put("avnModuleType", avnModuleType);
			if(avnManufacturer!=null) obj.put("manufacturer", avnManufacturer);
			if(avnSolutionProvider!=null) obj.put("solutionProvider", avnSolutionProvider);
			if(avnIcChip!=null) obj.put("icChip", avnIcChip);
			if(avnOsType!=null) obj.put("avnOsType", avnOsType);
			if(dealer!=null) obj.put("dealer", dealer);
			if(dealerMaintenanceNo!=null) obj.put("dealerMaintenanceNo", dealerMaintenanceNo);
			if(provinceName!=null) obj.put("provinceName", provinceName);
			if(cityName!=null) obj.put("cityName", cityName);
			// The push id is sent only when it differs from the "no_cid" marker.
			if(!cid.equals("no_cid")) obj.put("mobileCid", cid);
			
			MobileSyncInfo mobileInfo = new MobileSyncInfo(mContext);
			String  deviceType  = mobileInfo.getType();
			String  mobileId    = mobileInfo.getDeviceId();
			String  mobileOsType = mobileInfo.getOsType();
			String  mobileModuleType  = mobileInfo.getModelType();
			String  mobileOsVersion  = mobileInfo.getOsVersion();
			
			if(deviceType!=null){
				obj.put("deviceType", deviceType);
			}
			if(mobileId!=null){
				obj.put("mobileId", mobileId);
			}
			if(mobileOsType!=null){
				obj.put("mobileOsType", mobileOsType);
			}
			if(mobileModuleType!=null){
				obj.put("mobileModuleType", mobileModuleType);
			}
			if(mobileOsVersion!=null){
				obj.put("mobileOsVersion", mobileOsVersion);
			}
			String userName = UserManager.getUserPhone(mContext);
			// An empty phone number is left out as well as a null one.
			if(userName != null && !userName.isEmpty()) {
				obj.put("userName", userName);
			}
			CarNetLog.i(TAG + " post:" + obj);
			// 绑定到请求 Entry
			StringEntity se = new StringEntity(obj.toString(), "UTF-8");
			se.setContentType("text/json");
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			httpRequest.setEntity(se);
			// 获取 HTTP Post 返回对象 resp
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 判断是够请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取返回的数据
				String s = EntityUtils.toString(httpResponse.getEntity());
				// The response carries the session token, so only its size is logged
				CarNetLog.i(TAG + " response length " + (s == null ? 0 : s.length()));
				return s;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing token makes getString throw JSONException, which is swallowed: nothing is stored
	 * and finish is not called, but the broadcast below is still sent. A body that is not a JSON
	 * object throws ClassCastException instead; that reaches the catch in handleMessage and skips
	 * the broadcast.
	 */
	private void parseResult(String result) {
		if (result == null) {
			return;
		}
		JSONTokener jsonParser = new JSONTokener(result);
		try {
			JSONObject obj = (JSONObject) jsonParser.nextValue();
			String token = obj.getString("token");
			PreferencesUtil prefUtil = PreferencesUtil.getInstance(mContext);
			prefUtil.putString("token", token);
			// finish runs before the optional fields are read, so a malformed heartBeatFrequence
			// or drivingCurbsUpdatedTime stops only their storing, not the stop of polling.
			finish();
			if (obj.has("heartBeatFrequence")) {
				int heartBeatFrequence = obj.getInt("heartBeatFrequence");
				prefUtil.putInt("heartBeatFrequence", heartBeatFrequence);
			}
			if (obj.has("drivingCurbsUpdatedTime")) {
				long drivingCurbsUpdatedTime = obj.getLong("drivingCurbsUpdatedTime");
				prefUtil.putLong("drivingCurbsUpdatedTime", drivingCurbsUpdatedTime);
			}
		} catch (JSONException e) {
		}
		// Sent for every parsed non-null result, whether or not a token was found.
		Intent it = new Intent("com.elranex.carnet.ad.getprofiledone");
		mContext.sendBroadcast(it);
	}
	
	private void finish() {
		mNeedPost = false;
		NetworkStatusController.getInstance(mContext).deleteObserver(mNetworkObserver);
		StopRequest();
	}
	
	/**
	 * Does nothing while a fetch is pending. After finish it subscribes again, and polling starts
	 * on the next network state the observer receives.
	 */
	public void restart() {
		if (!mNeedPost) {
			mNeedPost = true;
			NetworkStatusController.getInstance(mContext).addObserver(mNetworkObserver);
		}
	}
	
	private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
		@Override
		public void update(int networkState) {
			switch (networkState) {
			case 0:
			case 1:
				StartRequest();
				break;
			// State -1 pauses polling; mNeedPost stays true, so a later 0 or 1 resumes it.
			case -1:
				StopRequest();
				break;
			default:
				break;
			}
		}
	};
}
