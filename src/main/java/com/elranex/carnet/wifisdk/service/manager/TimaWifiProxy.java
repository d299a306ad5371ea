/*
 * Pairs a URL pattern with the listener that handles matching requests, and keeps the context
 * needed for query parsing.
 */
package com.elranex.carnet.wifisdk.service.manager;

import android.content.Context;

import com.elranex.carnet.wifisdk.service.ServerHttpRequestHandler;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;

import java.util.HashMap;

/**
 * 数据请求代理：把路由规则（pattern）与处理它的回调绑定在一起
 */
public class TimaWifiProxy {
	public Context mContext;
	IWifiReceiveDataListener mListener;
	String mPattern;

	public TimaWifiProxy(Context context, IWifiReceiveDataListener listener, String pattern) {
		mContext = context;
		mListener = listener;
		mPattern = pattern;
	}

	public IWifiReceiveDataListener getListener() {
		return mListener;
	}

	public String getPattern() {
		return mPattern;
	}

	/**
	 * 解析url中的请求参数，返回参数名与值的键值对（与ServerHttpRequestHandler的解析相同）
	 * @param uri 请求路径，如 /fastdail?name=xx&number=xx
	 */
	public HashMap<String, String> URLRequest(String uri) {
		// Creates a new ServerHttpRequestHandler bound to this proxy on every call and delegates
		// parsing to it, so no parser state is kept between calls.
		return new ServerHttpRequestHandler(mContext, this).URLRequest(uri);
	}
}
