package com.elranex.carnet.vt.modle;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.quarero.carnet.common.util.PackageUtils;
import com.quarero.carnet.common.util.PreferencesUtil;

import java.util.UUID;

/***
 * 手机端同步信息实体（与车机端的VtSyncInfo对应）
 */
public class MobileSyncInfo {
	private static final String KEY_DEVICE_ID = "mobileDeviceId";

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

	/** 手机端应用的版本名 */
	public String getVersion() {
		return PackageUtils.getAppVersionName(mContext);
	}

	/** 手机ID：ANDROID_ID，没有时生成一个并保存 */
	public String getDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty()) {
			PreferencesUtil pref = PreferencesUtil.getInstance(mContext);
			id = pref.getString(KEY_DEVICE_ID);
			if (id.isEmpty()) {
				id = UUID.randomUUID().toString();
				pref.putString(KEY_DEVICE_ID, id);
			}
		}
		return id;
	}

	public String getModelType() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
