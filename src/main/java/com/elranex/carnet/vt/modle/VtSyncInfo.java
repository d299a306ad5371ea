/*
 * Holds a terminal's sync information as a set of string fields and converts it to and from a flat
 * JSON object whose keys are the public constants below. saveInfo turns the fields into text with
 * toJson and stores it in preferences under the vtSyncInfo key. The Context constructor reads that
 * text back and hands it to parseJson. Setters and parseJson write the same fields, so whichever
 * runs last wins for any key it touches.
 */
package com.elranex.carnet.vt.modle;

import android.content.Context;

import com.quarero.carnet.common.util.PreferencesUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 终端同步信息实体
 */
public class VtSyncInfo implements Serializable {
	/**
	 * Preference key for the whole stored object; the other constants are key names inside the
	 * JSON.
	 */
	public static final String TIMA_VTINFO_KEY = "vtSyncInfo";
	public static final String TIMA_VTINFO_KEY_TYPE = "type";
	public static final String TIMA_VTINFO_KEY_VERSION = "version";
	public static final String TIMA_VTINFO_KEY_PACKAGENAME = "packageName";
	public static final String TIMA_VTINFO_KEY_MODELTYPE = "modelType";
	public static final String TIMA_VTINFO_KEY_MANUFACTURER = "manufacturer";
	public static final String TIMA_VTINFO_KEY_SOLUTIONPROVIDER = "solutionProvider";
	public static final String TIMA_VTINFO_KEY_ICCHIP = "icChip";
	public static final String TIMA_VTINFO_KEY_OSTYPE = "osType";
	public static final String TIMA_VTINFO_KEY_DEVICEID = "deviceId";
	public static final String TIMA_VTINFO_KEY_4S_SHOP_NAME = "4SShopName";
	public static final String TIMA_VTINFO_KEY_4S_SALE_PHONE = "4SSaleTel";
	public static final String TIMA_VTINFO_KEY_4S_FIX_PHONE = "4SFixTel";
	public static final String TIMA_VTINFO_KEY_4S_PROVINCE = "4SProvince";
	public static final String TIMA_VTINFO_KEY_4S_CITY = "4SCity";

	private final String APKTYPE = "AVN";
	private String mType;
	private String mVersion; // 终端版本信息
	private String mPackageName; // 终端包名
	private String mModelType; // model类型
	private String mManufacturer; // 供应商
	private String mSolutionProvider; // 解决方案提供商code
	private String mIcChip; // ic芯片
	private String mOsType; // 操作系统类型
	private String mDeviceId;
	private String mShopName; // 4S店名称
	private String mSaleTel; // 电话
	private String mProvince; // 省
	private String mCity; // 市

	/**
	 * Leaves every field null until the setters or parseJson fill them.
	 */
	public VtSyncInfo() {
		super();
	}

	/**
	 * 从本地读取已保存的同步信息
	 * @param c
	 */
	public VtSyncInfo(Context c) {
		// The Context is used only for this lookup and is not stored in the object.
		String json = PreferencesUtil.getInstance(c).getString(
				TIMA_VTINFO_KEY);
		// When nothing has been stored yet, parseJson returns at once and all fields stay null.
		parseJson(json);
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public String getModelType() {
		return mModelType;
	}

	public void setModelType(String mModelType) {
		this.mModelType = mModelType;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String mManufacturer) {
		this.mManufacturer = mManufacturer;
	}

	public String getSolutionProvider() {
		return mSolutionProvider;
	}

	public void setSolutionProvider(String mSolutionProvider) {
		this.mSolutionProvider = mSolutionProvider;
	}

	public String getIcChip() {
		return mIcChip;
	}

	public void setIcChip(String mIcChip) {
		this.mIcChip = mIcChip;
	}

	public String getOsType() {
		return mOsType;
	}

	public void setOsType(String mOsType) {
		this.mOsType = mOsType;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}

	public String getShopName() {
		return mShopName;
	}

	public void setShopName(String mShopName) {
		this.mShopName = mShopName;
	}

	public String getSaleTel() {
		return mSaleTel;
	}

	public void setSaleTel(String mSaleTel) {
		this.mSaleTel = mSaleTel;
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	/**
	 * 将对象中的同步信息保存为JSON字符串
	 * @return
	 */
	public String toJson() {
		// Only fields that are non-null and non-empty become keys, so with type "AVN", version ""
		// and the rest null the result is {"type":"AVN"}.
		JSONObject jo = new JSONObject();
		try {
			if (mType != null && !mType.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_TYPE, mType);
			}

			if (mVersion != null && !mVersion.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_VERSION, mVersion);
			}

			if (mPackageName != null && !mPackageName.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_PACKAGENAME, mPackageName);
			}

			if (mModelType != null && !mModelType.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_MODELTYPE, mModelType);
			}

			if (mManufacturer != null && !mManufacturer.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_MANUFACTURER, mManufacturer);
			}

			if (mSolutionProvider != null && !mSolutionProvider.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_SOLUTIONPROVIDER, mSolutionProvider);
			}

			if (mIcChip != null && !mIcChip.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_ICCHIP, mIcChip);
			}

			if (mOsType != null && !mOsType.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_OSTYPE, mOsType);
			}

			if (mDeviceId != null && !mDeviceId.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_DEVICEID, mDeviceId);
			}

			if (mProvince != null && !mProvince.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_4S_PROVINCE, mProvince);
			}
			if (mCity != null && !mCity.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_4S_CITY, mCity);
			}

			if (mShopName != null && !mShopName.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_4S_SHOP_NAME, mShopName);
			}

			if (mSaleTel != null && !mSaleTel.isEmpty()) {
				jo.put(TIMA_VTINFO_KEY_4S_SALE_PHONE, mSaleTel);
			}
		} catch (JSONException e) {
			// If a put fails, the keys added before it are kept and that partial object is still
			// returned.
			e.printStackTrace();
		}
		// With no usable field this yields an empty object, {}.
		return jo.toString();
	}

	/**
	 * 解析同步信息JSON字符串
	 * @param json
	 */
	public void parseJson(String json) {
		// Null or empty input changes nothing, so existing field values survive.
		if (json == null || json.isEmpty()) {
			return;
		}
		JSONObject jo;
		try {
			// Malformed text throws here, before any field is assigned, so a bad string also
			// leaves the object unchanged.
			jo = new JSONObject(json);

			// Each field is replaced only when its key is present; absent keys keep the current
			// value, so parsing {"city":"X"} into a filled object changes just the city.
			if (jo.has(TIMA_VTINFO_KEY_TYPE)) {
				mType = jo.getString(TIMA_VTINFO_KEY_TYPE);
			}

			if (jo.has(TIMA_VTINFO_KEY_VERSION)) {
				mVersion = jo.getString(TIMA_VTINFO_KEY_VERSION);
			}

			if (jo.has(TIMA_VTINFO_KEY_PACKAGENAME)) {
				mPackageName = jo.getString(TIMA_VTINFO_KEY_PACKAGENAME);
			}

			if (jo.has(TIMA_VTINFO_KEY_MODELTYPE)) {
				mModelType = jo.getString(TIMA_VTINFO_KEY_MODELTYPE);
			}

			if (jo.has(TIMA_VTINFO_KEY_MANUFACTURER)) {
				mManufacturer = jo.getString(TIMA_VTINFO_KEY_MANUFACTURER);
			}

			if (jo.has(TIMA_VTINFO_KEY_SOLUTIONPROVIDER)) {
				mSolutionProvider = jo
						.getString(TIMA_VTINFO_KEY_SOLUTIONPROVIDER);
			}

			if (jo.has(TIMA_VTINFO_KEY_ICCHIP)) {
				mIcChip = jo.getString(TIMA_VTINFO_KEY_ICCHIP);
			}

			if (jo.has(TIMA_VTINFO_KEY_OSTYPE)) {
				mOsType = jo.getString(TIMA_VTINFO_KEY_OSTYPE);
			}

			if (jo.has(TIMA_VTINFO_KEY_DEVICEID)) {
				mDeviceId = jo.getString(TIMA_VTINFO_KEY_DEVICEID);
			}

			if (jo.has(TIMA_VTINFO_KEY_4S_SHOP_NAME)) {
				mShopName = jo.getString(TIMA_VTINFO_KEY_4S_SHOP_NAME);
			}

			if (jo.has(TIMA_VTINFO_KEY_4S_SALE_PHONE)) {
				mSaleTel = jo.getString(TIMA_VTINFO_KEY_4S_SALE_PHONE);
			}
			if (jo.has(TIMA_VTINFO_KEY_4S_PROVINCE)) {
				mProvince = jo.getString(TIMA_VTINFO_KEY_4S_PROVINCE);
			}
			if (jo.has(TIMA_VTINFO_KEY_4S_CITY)) {
				mCity = jo.getString(TIMA_VTINFO_KEY_4S_CITY);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将同步信息保存到硬盘
	 */
	public void saveInfo(Context c) {
		// The text replaces whatever was stored under the key before. toJson does not write empty
		// strings, so a field saved as "" comes back as null when the Context constructor reloads
		// it.
		String json = toJson();
		PreferencesUtil.getInstance(c).putString(TIMA_VTINFO_KEY, json);
	}

}
