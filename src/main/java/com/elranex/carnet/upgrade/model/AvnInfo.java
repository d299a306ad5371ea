/*
 * Wraps a single ApkInfo and converts it to and from JSON with fastjson; update and setInfo both
 * just replace it.
 */
package com.elranex.carnet.upgrade.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class AvnInfo {
	public final static String	FILE_NAME	= "VtInfo.txt";

	private ApkInfo	mInfo	= null;

	public ApkInfo getInfo() {
		return mInfo;
	}

	public void update(ApkInfo info) {
		mInfo = info;
	}

	public void setInfo(ApkInfo info) {
		mInfo = info;
	}

	public static AvnInfo parseJson(String jsonData) {
		return JSON.parseObject(jsonData, AvnInfo.class);
	}

	public String toJson() {
		return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
	}
}
