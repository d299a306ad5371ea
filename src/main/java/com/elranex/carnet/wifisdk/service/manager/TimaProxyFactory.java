/*
 * Keeps one process-wide instance holding the registered data proxies, created lazily with the
 * context of the first getInstance call; later contexts are ignored. registerTimaDataProxy wraps a
 * listener and its pattern in a TimaWifiProxy and adds it to the list. setServerSocket, called by
 * the server thread on each accept, copies the current list into that thread. close empties the
 * list and drops the instance, so the next getInstance builds a fresh, empty one.
 */
package com.elranex.carnet.wifisdk.service.manager;

import android.content.Context;

import com.elranex.carnet.wifisdk.service.ServerHttpRequestHandler;
import com.elranex.carnet.wifisdk.service.ServerSocketThread;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;

import java.util.ArrayList;
import java.util.List;

public class TimaProxyFactory {
	public static TimaProxyFactory mInstance;
	public Context mContext;
	ServerHttpRequestHandler mHttpHandler;
	ServerSocketThread mServerSocketThread;
	List<TimaWifiProxy> proxys = new ArrayList<TimaWifiProxy>();
	
	public TimaProxyFactory(Context context) {
		super();
		mContext = context;
	}
	
	public TimaProxyFactory(Context context,ServerHttpRequestHandler httpHandler){
		super();
		mContext = context;
		mHttpHandler = httpHandler;
	}
	
	public static TimaProxyFactory getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TimaProxyFactory(context);
		}
		return mInstance;
	}
	
	/**
	 * 设置服务端线程句柄
	 * @param mServerSocket
	 */
	public void setServerSocket(ServerSocketThread mServerSocket) {
		this.mServerSocketThread = mServerSocket;
		this.mServerSocketThread.setReceiveTimaWifiProxy(proxys);
	}
	
	/**
	 * 注册数据请求代理类
	 * @param pattern 类型规则如 UtilConfig.PATTERN
	 * @param listener 回调代理类
	 * @return
	 */
	public TimaWifiProxy registerTimaDataProxy (String pattern,IWifiReceiveDataListener listener){
		TimaWifiProxy proxy = new TimaWifiProxy(mContext, listener,pattern);
		proxys.add(proxy);
		return proxy;
	}
	
	public void close(){
		proxys.clear();
		mInstance=null;
	}
	
}
