/*
 * Same structure as the download list: a list of ApkInfo that round-trips through fastjson, with
 * first-match lookups returning null when nothing matches.
 */
package com.elranex.carnet.upgrade.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

public class LastInfoList {
	public final static String	FILE_NAME	= "LastVersionInfo.txt";

	private List<ApkInfo>		mList		= new ArrayList<ApkInfo>();


	@Override
	public String toString() {
		return mList + "\n";
	}

	public List<ApkInfo> getList() {
		return mList;
	}

	public void add(ApkInfo info) {
		mList.add(info);
	}

	public static LastInfoList parseJson(String jsonData) {
		return JSON.parseObject(jsonData, LastInfoList.class);
	}

	public String toJson() {
		return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
	}

	/**
	 * Compares against getPackageName, and calls equals on the argument, so the name must not be
	 * null.
	 */
	public ApkInfo findByName(String name) {
		for (int i = 0; i < mList.size(); i++) {
			if (name.equals(mList.get(i).getPackageName())) {
				return mList.get(i);
			}
		}
		return null;
	}

	public ApkInfo findByType(String type) {
		for (int i = 0; i < mList.size(); i++) {
			if (type.equals(mList.get(i).getApkType())) {
				return mList.get(i);
			}
		}
		return null;
	}

	public ApkInfo findById(long id) {
		for (int i = 0; i < mList.size(); i++) {
			if (id == mList.get(i).getId()) {
				return mList.get(i);
			}
		}
		return null;
	}

	/**
	 * ApkInfo keeps identity equality, so an equal-looking copy parsed from JSON is not removed.
	 */
	public void remove(ApkInfo info) {
		mList.remove(info);
	}
}
