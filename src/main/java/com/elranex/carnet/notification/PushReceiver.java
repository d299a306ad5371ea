/*
 * Handles push broadcasts: for a payload it acknowledges the message, buffers the text and starts
 * ParseTask, which marks both click statuses as 1, parses the JSON into a SystemNotification,
 * stores it through AdManager, shows a system notification and posts a BaseEvent on EventBus. For
 * a client id it stores the id in the cid preferences that NotifyManager reads. The task works on
 * the mContext and payloadData fields filled in by onReceive.
 */
package com.elranex.carnet.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.elranex.carnet.R;
import com.elranex.carnet.adCenter.NotifyDetailActivity;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.SystemNotification;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private Context mContext;
	public StringBuilder payloadData;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// The action code picks the branch: 10001 reads payload bytes plus task and message ids,
		// 10002 reads the client id, any other code is ignored.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				payloadData = new StringBuilder();
				payloadData.append(data);
				payloadData.append("\n");
				// Parsing and storage happen on the ParseTask worker thread, after onReceive has
				// returned.
				new ParseTask().execute();
			}

			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			setCID(cid); 
			break;

		default:
			break;
		}
	}

	/**
	 * 解析收到的消息并存储
	 */
	private void parseMessage() {
		try {
			// All five keys must be present, because getString throws JSONException on a missing
			// key; then nothing is stored, shown or posted.
			JSONObject jObj = new JSONObject(payloadData.toString());
			String date = jObj.getString("date");
			String type = jObj.getString("moduleName");
			String title = jObj.getString("noticeTitle");
			String content = jObj.getString("noticeContent");
			String key = jObj.getString("moduleKey");

			SystemNotification notification = new SystemNotification();
			notification.content = content;
			notification.displayTime = date;
			notification.title = title;
			notification.type = type;
			notification.key = key;

			AdManager am = new AdManager(mContext);
			long id = am.putSystemNotification(notification);
			// A returned -1 leaves the notification id unchanged; any other value becomes the id
			// that notifyPop uses for both the notification and the PendingIntent request code.
			if (id != -1) {
				notification.id = (int) id;
			}
			notifyPop(notification);
			dispachEvent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void notifyPop(SystemNotification msg) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification.
		mNotificationManager.notify(msg.id, getNotification(msg));
	}

	@SuppressLint("NewApi")
	private Notification getNotification(SystemNotification msg) {
		Intent notificationIntent = new Intent(mContext,
				NotifyDetailActivity.class);
		notificationIntent.putExtra(NotifyManager.NOTIFY, msg);
		msg.formWhich = 1;
		notificationIntent.putExtra(NotifyManager.FLAG, msg.formWhich);

		// FLAG_UPDATE_CURRENT makes a later message with the same request code replace the extras
		// of an existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				msg.id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notify = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(msg.title)
				.setContentTitle(msg.title).setContentText(msg.content)
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentIntent(pendingIntent);

		return notify.build();
	}

	private void dispachEvent() {
		BaseEvent ev = new BaseEvent();
		// The event carries only default values and is posted after each parsed message.
		EventBus.getDefault().post(ev);
	}

	private void setCID(String cid) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("cid", cid);
		edit.commit();
	}

	/**
	 * Private variants of NotifyManager's setters that always write 1.
	 */
	private void setHomeClickStatus() {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("home_status", 1);
		edit.commit();
	}

	private void setMessageClickStatus() {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("message_status", 1);
		edit.commit();
	}

	private class ParseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Statuses are set before parsing, so they change even when the payload fails to
			// parse.
			setHomeClickStatus();
			setMessageClickStatus();
			parseMessage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

}
