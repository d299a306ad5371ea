/*
 * Fetches the mirror token and reports that it is ready. While a device id is stored, the single
 * instance watches network changes. Otherwise it first waits for the device-id broadcast, saves
 * the device attributes from that broadcast to preferences, and then starts watching. A network-up
 * update starts a timer that posts the device profile on a new thread every minute until a
 * response arrives. The response is passed through a Handler to parseResult, which stores the
 * token and heartbeat frequency, detaches the network observer and sends the broadcast that makes
 * AdMirrorService start pulling ads.
 */
package com.elranex.carnet.mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.vt.modle.MobileSyncInfo;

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

public class HttpMirrorGetProfile {

	public static final String MIRROR_GETDEVICEIDDONE_ACTION = "com.elranex.carnet.mirror.getDeviceIdDone";
	/**
	 * Daemon timer, so pending ticks do not keep the process alive; StopRequest cancels it and
	 * drops it to null.
	 */
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask;
	private static HttpMirrorGetProfile mInstance;
	private Context mContext;
	private MsgReceiver mMsgReceiver;
	private boolean bRequest = false;

	/**
	 * The first caller's context is kept; later calls return the same instance regardless of the
	 * context passed.
	 */
	public static HttpMirrorGetProfile getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpMirrorGetProfile(context);
		}
		return mInstance;
	}

	public HttpMirrorGetProfile(Context context) {
		mContext = context;
		mTimerTask = null;
		String deviceId = PreferencesUtil.getInstance(context).getString(
				"MIRROR_DEVICEID");
		// A stored device id means the profile can be requested at once; otherwise the request
		// waits for the broadcast below.
		if (!TextUtils.isEmpty(deviceId)) {
			NetworkStatusController.getInstance(mContext).addObserver(
					mNetworkObserver);
		} else {
			initReceiver();
		}
	}

	private void initReceiver() {
		mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MIRROR_GETDEVICEIDDONE_ACTION);
		mContext.registerReceiver(mMsgReceiver, filter);
	}

	private void StartRequest() {
		// StopRequest cancels the timer and clears the flag, so a start after a network loss
		// polls again on a new timer.
		if ( mTimerTask == null && !bRequest ){ 
			// mTimerTask stays set after a failed post, so even with the flag cleared no second
			// timer is scheduled and the existing one keeps firing.
			bRequest = true;
			mTimerTask = new TimerTask() {
				public void run() {
					Thread t = new Thread(new GetProfileRunnable());
					t.start();
				}
			};
			// A cancelled Timer cannot schedule again, so one is created after StopRequest nulled
			// it.
			if (mTimer == null) {
				mTimer = new Timer(true);
			}
			// First run immediately, then every 60,000 ms (one minute).
			mTimer.schedule(mTimerTask, 0, 1000 * 60);
		}
	}

	private void StopRequest() {
		bRequest = false;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MIRROR_GETDEVICEIDDONE_ACTION)) {
				// The extras carry a JSON string; a key missing from it throws JSONException, so
				// later keys are not saved.
				String timaData = intent.getExtras().getString(
						"MIRROR_LENEYE");
				if (!TextUtils.isEmpty(timaData)) {
					JSONObject json;
					try {
						json = new JSONObject(timaData);
						String programmeProviders = json
								.getString("programmeProviders");
						if (programmeProviders != null) {
							// These keys match the lowercase keys that post() reads, such as
							// "mirror_programmeproviders".
							PreferencesUtil.getInstance(mContext).putString(
									"mirror_programmeproviders",
									programmeProviders);
						}
						String manuFacturer = json.getString("manuFacturer");
						if (manuFacturer != null) {
							PreferencesUtil.getInstance(mContext).putString(
									"mirror_manufacturer",
									manuFacturer);
						}
						String resolution = json.getString("resolution");
						if (resolution != null) {
							PreferencesUtil.getInstance(mContext).putString(
									"Mirror_resolution",
									resolution);
						}
						String operatingSystem = json
								.getString("operatingSystem");
						if (operatingSystem != null) {
							PreferencesUtil.getInstance(mContext).putString(
									"mirror_operatingsystem",
									operatingSystem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Network watching starts whether or not the extras could be parsed.
				NetworkStatusController.getInstance(mContext).addObserver(
						mNetworkObserver);
			}
		}
	}

	private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
		@Override
		public void update(int what) {
			// -1 stops the timer; 0 and 1 start polling; other values are ignored.
			switch (what) {
			case -1:
				StopRequest();
				break;
			case 0:
			case 1:
				StartRequest();
				break;
			}
		}
	};

	private class GetProfileRunnable implements Runnable {
		@Override
		public void run() {
			String res = post();
			// A non-null body ends polling and passes the body to the Handler; null leaves the
			// timer to retry on its next tick.
			if (res != null) {
				sendMessage(res);
				StopRequest();
			}
			else {
				bRequest = false;
			}
		}
	};

	private static final int MIRROR_GETPROFILE = 0;
	/**
	 * Created with no Looper argument, so it runs parseResult on the thread that built this
	 * instance.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MIRROR_GETPROFILE:
					String result = (String) msg.obj;
					try {
						// A body that is not a JSON object makes the cast in parseResult throw
						// ClassCastException, which ends up here, so no broadcast is sent.
						parseResult(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	private void sendMessage(String result) {
		Message msg = new Message();
		msg.what = MIRROR_GETPROFILE;
		msg.arg1 = 0;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the timer's worker thread and returns the raw body, or null on a non-200 status or
	 * any caught exception.
	 */
	public String post() {
		String url = HttpCommon.geMirrorUrl("getProfile");
		String result = null;
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.addHeader("Content-Type", "application/json");
		try {
			JSONObject obj = new JSONObject();
			MobileSyncInfo mobileInfo = new MobileSyncInfo(mContext);
			String deviceType = mobileInfo.getType();
			String mobileId = mobileInfo.getDeviceId();
			String mobileOsType = mobileInfo.getOsType();
			String mobileModuleType = mobileInfo.getModelType();
			String mobileOsVersion = mobileInfo.getOsVersion();
			// Phone fields that are null are left out, while the tachograph id, IC chip and OS
			// type are always sent.
			if (deviceType != null) {
				obj.put("deviceType", deviceType);
			}
			if (mobileId != null) {
				obj.put("mobileId", mobileId);
			}
			if (mobileOsType != null) {
				obj.put("mobileOsType", mobileOsType);
			}
			if (mobileModuleType != null) {
				obj.put("mobileModuleType", mobileModuleType);
			}

			if (mobileOsVersion != null) {
				obj.put("mobileOsVersion", mobileOsVersion);
			}
			String deviceId = PreferencesUtil.getInstance(mContext).getString(
					"MIRROR_DEVICEID");
			CarNetLog.i("deviceId 2222= =="+deviceId);
			obj.put("tachographId", deviceId);

			String icchip = PreferencesUtil.getInstance(mContext).getString(
					"mirror_icchip");
			obj.put("tachographIcChip", icchip);

			String operatingsystem = PreferencesUtil.getInstance(mContext)
					.getString(
							"mirror_operatingsystem");
			obj.put("tachographOsType", operatingsystem);

			String programmeProviders = PreferencesUtil.getInstance(mContext)
					.getString(
							"mirror_programmeproviders");
			// Provider and manufacturer are sent only when the device-id broadcast saved them.
			if (!TextUtils.isEmpty(programmeProviders)) {
				obj.put("tachographSolutionProvider", programmeProviders);
			}

			String manuFacturer = PreferencesUtil.getInstance(mContext)
					.getString("mirror_manufacturer");
			if (!TextUtils.isEmpty(manuFacturer)) {
				obj.put("tachographManufacturer", manuFacturer);
			}

			CarNetLog.i("post:" + obj.toString());
			StringEntity se = new StringEntity(obj.toString(), "UTF-8");
			// 发送请求
			se.setContentType("text/json");
			se.setContentEncoding(new BasicHeader("Content-Type",
					"application/json"));
			httpRequest.setEntity(se);
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only HTTP 200 is read; any other status is logged as E_NETWORK and null is returned.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				MobileActionMonitor.getInstance(mContext)
						.recordActionMonitor(MobileActionEvent.EXCEPTION,
								"E_NETWORK", "");
			}
		} catch (ClientProtocolException e) {
			// Every caught failure is logged as E_NETWORK with the exception message.
			MobileActionMonitor.getInstance(mContext).recordActionMonitor(
					MobileActionEvent.EXCEPTION, "E_NETWORK",
					e.getMessage());

			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			MobileActionMonitor.getInstance(mContext).recordActionMonitor(
					MobileActionEvent.EXCEPTION, "E_NETWORK",
					e.getMessage());

			e.printStackTrace();
		} catch (IOException e) {
			MobileActionMonitor.getInstance(mContext).recordActionMonitor(
					MobileActionEvent.EXCEPTION, "E_NETWORK",
					e.getMessage());

			e.printStackTrace();
		} catch (JSONException e) {
			MobileActionMonitor.getInstance(mContext).recordActionMonitor(
					MobileActionEvent.EXCEPTION, "E_NETWORK",
					e.getMessage());

			e.printStackTrace();
		}
		return result;
	}

	private void parseResult(String result) {
		// Null results never arrive here, because only a non-null post() result is sent to the
		// Handler.
		if (result != null) {
			JSONTokener jsonParser = new JSONTokener(result);
			try {
				JSONObject obj;
				obj = (JSONObject) jsonParser.nextValue();
				String token = obj.getString("token");
				CarNetLog.i("token received");
				PreferencesUtil.getInstance(mContext).putString(
						"mirror_token", token);
				// The heartbeat frequency is optional and is stored only when present.
				if (obj.has("heartBeatFrequence")) {
					int heartBeatFrequence = obj.getInt("heartBeatFrequence");
					PreferencesUtil.getInstance(mContext).putInt(
							"mirror_heartBeatFrequence",
							heartBeatFrequence);
				}
			} catch (JSONException e) {
				// 解析失败时仍然通知获取配置结束
			}

			// Detaching the observer keeps later network changes from restarting the polling.
			NetworkStatusController.getInstance(mContext).deleteObserver(
					mNetworkObserver);
			Intent intent = new Intent(
					AdMirrorService.MIRROR_GETPROFILEDONE_ACTION);
			mContext.sendBroadcast(intent);
		}
	}
}
