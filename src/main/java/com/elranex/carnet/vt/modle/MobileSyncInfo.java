/*
 * Supplies the phone-side values for the sync response: fixed type and OS strings, plus the app
 * version, secure Android ID, device model and OS release, each read fresh on every call.
 */
package com.elranex.carnet.vt.modle;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.quarero.carnet.common.util.PackageUtils;

/***
 * 手机同步信息实体
 */
public class MobileSyncInfo {
	private Context mContext;

	public MobileSyncInfo(Context c) {
		mContext = c;
	}

	public String getType() {
		return "MOBILE";
	}

	public String getOsType() {
		return "ANDROID";
	}

	/** 本应用版本名 */
	public String getVersion() {
		return PackageUtils.getAppVersionName(mContext);
	}

	public String getDeviceId() {
		// Read from Settings.Secure on each call rather than cached.
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getModelType() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
