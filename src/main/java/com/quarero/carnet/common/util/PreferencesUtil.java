package com.quarero.carnet.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储（一个SharedPreferences文件）
 */
public class PreferencesUtil {
	private static final String PREF_NAME = "carnet";
	private SharedPreferences mPref;

	private PreferencesUtil(Context context) {
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 系统已缓存SharedPreferences，每次按传入的上下文取 */
	public static PreferencesUtil getInstance(Context context) {
		return new PreferencesUtil(context);
	}

	/** 不存在时返回"" */
	public String getString(String key) {
		return mPref.getString(key, "");
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		mPref.edit().remove(key).commit();
	}
}
