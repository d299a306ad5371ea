/*
 * Static helpers over the private shared-preferences file named cid: reading the stored client id,
 * and writing and reading two integer click statuses under home_status and message_status.
 * PushReceiver writes the same file and keys directly, so names must stay in step across both
 * classes.
 */
package com.elranex.carnet.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifyManager {
	public static final String NO_CID = "no_cid";
	public static final String SYS_ID = "sys_id";
	public static final String FLAG = "flag";
	public static final String NOTIFY = "notify";

	public static String getCID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		// Returns NO_CID when no id has been stored yet.
		String cid = sp.getString("cid", NO_CID);
		return cid;
	}
	
	public static void setHomeClickStatus(Context mContext, int status) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("home_status", status);
		// commit writes synchronously, so a following get already sees the new value.
		edit.commit();
	}
	
	public static int getHomeClickStatus(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		// -1 means the status was never set; PushReceiver sets it to 1 for each received payload.
		int status = sp.getInt("home_status", -1);
		return status;
	}
	
	public static void setMessageClickStatus(Context mContext, int status) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("message_status", status);
		edit.commit();
	}
	
	public static int getMessageClickStatus(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("cid",
				Context.MODE_PRIVATE);
		int status = sp.getInt("message_status", -1);
		return status;
	}
}
