/*
 * Static accessors that save and read one string under a single preference key through
 * PreferencesUtil. Getter and setter share the key, so whatever the setter stores is what the
 * getter returns.
 */
package com.elranex.carnet.adCenter.data;

import android.content.Context;

import com.quarero.carnet.common.util.PreferencesUtil;

/**
 * 广告末次更新时间（心跳请求的lastUpdateTime）
 */
public class AdPreference {

	private static final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";

	/** 未保存时为"" */
	public static String getLastUpdateTime(Context context) {
		return PreferencesUtil.getInstance(context).getString(KEY_LAST_UPDATE_TIME);
	}

	public static void setUserLastUpdateTime(Context context, String time) {
		PreferencesUtil.getInstance(context).putString(KEY_LAST_UPDATE_TIME, time);
	}
}
