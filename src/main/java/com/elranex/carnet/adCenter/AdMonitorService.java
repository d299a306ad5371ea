/*
 * Polls a heartbeat endpoint in the background for advert delivery policies and message packages,
 * and stores them through AdManager. Polling starts at once if a token is stored; otherwise a
 * receiver waits for the profile-done broadcast and starts it then. A daemon Timer fires at a
 * period read from preferences, and each tick spawns a thread that posts the token and last update
 * time, parses the JSON reply, writes the rows in batches, saves the newest update time as the
 * next cursor and broadcasts that messages changed. Start and destroy calls are also forwarded to
 * an AdMirrorService.
 */
package com.elranex.carnet.adCenter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.AdPolicy;
import com.elranex.carnet.adCenter.data.AdPreference;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.mirror.AdMirrorService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMonitorService extends Service {
	
	private static final String TAG = AdMonitorService.class.getSimpleName();
	
	public static final String AD_GETPROFILEDONE_ACTION="com.elranex.carnet.ad.getprofiledone";
	
	private static final String HTTP_PULL_MESSAGE_REQUEST_URL = HttpCommon.getActionUrl("heartbeat");
	
	/**
	 * A daemon timer, so its thread does not keep the process alive by itself.
	 */
	private Timer mMonitorTimer =new Timer(true);
	/**
	 * Default poll period in seconds; startAdMonitor multiplies it by 1000, so 300 gives 300000
	 * ms.
	 */
	private static final long AD_MONITOR_INTERVAL_MIN = 300;
	private MsgReceiver mMsgReceiver;
	private TimerTask mTimerTask;
	
	private AdMirrorService mAdMirror = new AdMirrorService();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only monitor once a user is logged in; otherwise wait for the profile broadcast
		String tokenid = PreferencesUtil.getInstance(getApplicationContext()).getString("token");
		// With a token, polling starts now; without one, the receiver is registered once, guarded
		// by mMsgReceiver, and polling begins when the profile broadcast arrives.
		if(!tokenid.equals("")){
			startAdMonitor();
		}else if (mMsgReceiver == null)
		{
			initReceiver();
		}
		mAdMirror.onStartCommand(getApplicationContext(), intent, flags, startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (mMsgReceiver != null) {
			getApplicationContext().unregisterReceiver(mMsgReceiver);
		}
		mAdMirror.onDestroy();
		stopAdMonitor();
		super.onDestroy();
	}

	private void startAdMonitor() {
		// Cancels any earlier task so that repeated start commands or broadcasts leave one
		// schedule instead of stacking several.
		if (mTimerTask!=null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		mTimerTask=new TimerTask(){
			@Override
			public void run() {
				// Each tick gets its own thread so a slow request does not hold up the timer
				// thread; ticks can overlap if a request takes longer than the period.
				Thread t=new Thread(new AdMonitorRunnable());
				t.start();
			}
		};
		
		// polling period in seconds
		long period = PreferencesUtil.getInstance(getApplicationContext()).getInt("heartBeatFrequence",(int)AD_MONITOR_INTERVAL_MIN);
		// A delay of 0 makes the first pull happen immediately.
		mMonitorTimer.schedule(mTimerTask, 0, 1000*period);
	}
	
	private void stopAdMonitor() {
		if (mTimerTask!=null) {
			mTimerTask.cancel();
			mTimerTask = null;
			// A cancelled Timer cannot schedule again; scheduling on it throws
			// IllegalStateException, so polling needs a new service instance after this.
			mMonitorTimer.cancel();
		}
	}
	
	
	private void initReceiver() {
		mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AD_GETPROFILEDONE_ACTION);
		getApplicationContext().registerReceiver(mMsgReceiver, filter);
	}
	
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AD_GETPROFILEDONE_ACTION)) {
				startAdMonitor();
			}
		}
	}

	private class AdMonitorRunnable implements Runnable{
		@Override
		public void run() {
			pullMessage();
		}
		
		private void pullMessage() {
			Log.i(TAG, "xxxxxxxxxxxxxxxxxxxxxxxxxx pullMessage xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			HttpPost httpRequest = new HttpPost(HTTP_PULL_MESSAGE_REQUEST_URL);
			httpRequest.addHeader("Content-Type", "application/json");
			JSONObject params;
			try {
				String lastUpdateTime = AdPreference.getLastUpdateTime(getApplicationContext());
				params = new JSONObject();
				// An empty cursor marks the first pull, and the field is then left out of the
				// request.
				if(!lastUpdateTime.equals(""))
					params.put("lastUpdateTime", lastUpdateTime);
				String token = PreferencesUtil.getInstance(getApplicationContext()).getString("token");
				params.put("token", token);
				StringEntity entity;
				entity = new StringEntity(params.toString(), "UTF-8");
				entity.setContentType("UTF-8");
				entity.setContentEncoding(new BasicHeader("Content-Type",
						"application/json"));
				httpRequest.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpRequest);
				// The reply is decoded as GBK, while the request body was encoded as UTF-8.
				String response = EntityUtils.toString(httpResponse.getEntity(), "GBK");
				Log.i(TAG, "------ pullMessage->response:" + response);

				JSONObject jsonObject = new JSONObject(response);
				// getJSONArray throws JSONException if the key is absent, which ends this pull in
				// the catch below.
				JSONArray jaPolicy = jsonObject.getJSONArray("messageDeployPolicy");
				AdManager am = new AdManager(AdMonitorService.this);
				if(jaPolicy.length() > 0) {
					List<AdPolicy> policys = new ArrayList<AdPolicy>();
					for(int i = 0; i < jaPolicy.length(); i++) {
						JSONObject jo = jaPolicy.getJSONObject(i);
						AdPolicy ap = new AdPolicy();
						ap.id = jo.getInt("id");
						ap.packageId = jo.getInt("messagePackageId");
						ap.startDate = jo.getString("startDate");
						ap.endDate = jo.getString("endDate");
						ap.startTime = jo.getString("dailyStartTime");
						ap.endTime = jo.getString("dailyEndTime");
						// A window such as "20:00:00" to "00:00:00" becomes "20:00:00" to
						// "24:00:00", so it runs to the end of the day instead of ending before it
						// starts.
						if(ap.endTime.endsWith("00:00:00")) ap.endTime = "24:00:00";
						ap.weeklyRepeat = jo.getString("weeklyRepeat");
						ap.updateDTime = jo.getString("updatedTime");
						// 取出最新时间
						if(lastUpdateTime.compareTo(ap.updateDTime) <= 0) {
							lastUpdateTime = ap.updateDTime;
						}
						policys.add(ap);
					}
					am.putAdPolicyBatch(policys); // 更新数据库
					Log.i(TAG, "------ pullMessage->本次拉取到的策略数:" + policys.size());
				}
				
				// 消息插入，更新
				JSONArray msgPackets=jsonObject.getJSONArray("messagePackage");
				if (msgPackets.length() > 0) {
					List<Advertise> msgList = new ArrayList<Advertise>();
					for (int j = 0; j < msgPackets.length(); j++) {
						JSONObject msgPackaget = msgPackets.getJSONObject(j);
						int packageId = msgPackaget.getInt("id");
						// The package status applies to every message in the package unless the
						// message itself is flagged deleted.
						String status = msgPackaget.getString("status");
						JSONArray jaMsg = msgPackaget.getJSONArray("messageInfoList");
						
						if(jaMsg.length() > 0) {
							for(int i = 0; i < jaMsg.length(); i++) {
								JSONObject jo = jaMsg.getJSONObject(i);
								Advertise ad = new Advertise();
								ad.id = jo.getInt("id");
								ad.packageId = packageId;
								ad.btnLoc = jo.getString("buttonLocation");
								ad.displayTime = jo.getInt("displayTime");
								ad.pageIndex = jo.getInt("index");
								ad.thumbnailUrl = jo.getString("thumbnailDownloadUrl");
								ad.imgeDownloadUrl = jo.getString("downloadUrl");
								ad.linkedUrl = jo.getString("accessUrl");
								ad.imgeUrl = jo.getString("imageUrl");
								ad.content = jo.getString("content");
								ad.title = jo.getString("title");
								ad.activited = status;
								// 添加isDelete字段判断
								if(jo.getString("isDeleted").equals("Y")) {
									ad.activited = "INACTIVE";
								}
								
								// The location list is stored as raw JSON text.
								ad.showPlace = jo.getJSONArray("messageLocationList").toString();
								ad.updatedTime = jo.getString("updatedTime");
								// 取出最新时间
								if(lastUpdateTime.compareTo(ad.updatedTime) <= 0) {
									lastUpdateTime = ad.updatedTime;
								}
								msgList.add(ad);
							}
						}	
					}
					am.putAdvertiseBatch(msgList); // 更新数据库
					Log.i(TAG, "------ pullMessage->本次拉取到的消息数:" + msgList.size());
					
					// 保存末次更新时间
					AdPreference.setUserLastUpdateTime(getApplicationContext(), lastUpdateTime);
					// 广播通知消息已更新
					Intent it = new Intent("com.elranex.carnet.ad_receivered");
					sendBroadcast(it);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				// Only JSON failures are reported to the action monitor, as an "E_NETWORK"
				// exception event; IO and encoding failures are only printed. Any failure ends
				// this pull, and the next tick retries with the stored cursor unchanged.
				MobileActionMonitor
				.getInstance(getApplicationContext()).recordActionMonitor(
						MobileActionEvent.EXCEPTION, "E_NETWORK", e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
