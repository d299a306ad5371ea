/*
 * Serves one accepted socket as an HTTP connection on its own thread. The constructor builds an
 * HttpService whose response interceptors add the Date, Server, content-length or chunking, and
 * Connection headers. It registers handlers by URI prefix for /dir, /src and /scan, plus one route
 * per proxy pattern. run binds the socket, handles a single request, closes the connection, then
 * reports status -1 to every proxy's listener.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;

import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class ServerHttpThread extends Thread{

	public boolean isRun = true;
	public Context mContext;
	public BasicHttpProcessor httproc;
	public HttpService httpserv = null;
	private BasicHttpContext httpContext = null;
	private HttpRequestHandlerRegistry reg = null;
	Socket mSocket = null;
	List<TimaWifiProxy> proxys = new ArrayList<TimaWifiProxy>();
	
	public ServerHttpThread(Context context,Socket socket,List<TimaWifiProxy> _proxys){
		mContext = context;
		mSocket = socket;
		// The caller's list is copied, so later additions or removals there do not change this
		// thread's routes or callbacks.
		proxys.clear();
		proxys.addAll(_proxys);
		httproc = new BasicHttpProcessor();
		httpContext = new BasicHttpContext();
		httproc.addInterceptor(new ResponseDate());
		httproc.addInterceptor(new ResponseServer());
		httproc.addInterceptor(new ResponseContent());
		httproc.addInterceptor(new ResponseConnControl());

		httpserv = new HttpService(httproc,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
		reg = new HttpRequestHandlerRegistry();
		
		
		// 普通文件下载
		reg.register("/dir*", new ServerDirRequestHandler(context));
		reg.register("/src*", new ServerSrcRequestHandler(context));
		reg.register("/scan*", new ServerScanRequestHandler(context));
		for(TimaWifiProxy p:proxys){
			// A proxy pattern "cmd" registers "/cmd*", which matches any URI starting with /cmd,
			// and its handler receives the full URI.
			reg.register("/"+p.getPattern()+"*", new ServerHttpRequestHandler(context,p));
		}

		httpserv.setHandlerResolver(reg);
	}

	@Override
	public void run() {
		super.run();
		DefaultHttpServerConnection httpserver = new DefaultHttpServerConnection();
		try {
			httpserver.bind(mSocket, new BasicHttpParams());
			// handleRequest processes one request on the connection. The finally block then closes
			// it whatever keep-alive was negotiated.
			httpserv.handleRequest(httpserver, httpContext);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (Exception exce) {
			exce.printStackTrace();
		} finally {
			try {
				httpserver.close();
				callbackConnectStatus(-1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 通知所有代理连接状态
	 */
	public synchronized void callbackConnectStatus(int status){
		// Synchronized on this thread object; each proxy listener is called in list order.
		for(TimaWifiProxy p:proxys){
			p.getListener().onSocketConnectStatus(status);
		}
	}
}
