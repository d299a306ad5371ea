/*
 * Lazily creates one shared instance that holds a single Gson. It parses JSON either into a class
 * or, for generic lists, into a reflected Type, and callers cast the Object it returns.
 */
package com.quarero.carnet.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson解析
 */
public class UtilGson {
	private static UtilGson mInstance;
	private Gson mGson = new Gson();

	public static synchronized UtilGson getInstance() {
		if (mInstance == null) {
			mInstance = new UtilGson();
		}
		return mInstance;
	}

	public Object convertJsonStringToObject(String json, Class<?> cls) {
		return mGson.fromJson(json, cls);
	}

	public Object convertJsonStringToList(String json, Type type) {
		return mGson.fromJson(json, type);
	}
}
