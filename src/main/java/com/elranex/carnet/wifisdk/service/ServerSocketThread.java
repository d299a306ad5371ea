/*
 * Runs a TCP server on UtilConfig.PORT that accepts clients in a loop until isRun is cleared or an
 * IOException ends it. Each accepted socket triggers registration with the TimaProxyFactory
 * singleton, which copies its registered proxies into this thread. It then sends a CONNECT status
 * callback and starts a new ServerHttpThread that shares the proxy list. close reports UNCONNECT,
 * stops the loop and closes both sockets; closing the server socket makes a blocked accept throw,
 * which exits run.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ServerSocketThread extends Thread {
	public boolean isRun = true;
	ServerSocket mServerSocket = null;// 服务端socket
	Socket mClientSocket = null;// 客户度socket
	public Context mContext;
	
	List<TimaWifiProxy> proxys = new ArrayList<TimaWifiProxy>();
	
	public ServerSocketThread(Context context) {
		mContext = context;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			mServerSocket = new ServerSocket(UtilConfig.PORT);
			CarNetLog.i("服务端启动成功");
			mServerSocket.setReuseAddress(true);
			while (isRun) {
				mClientSocket = mServerSocket.accept();
				
				// This runs again on every accept, so proxies registered after the thread started
				// reach it at the next connection.
				TimaProxyFactory.getInstance(mContext)
						.setServerSocket(this);
				callbackConnectStatus(UtilConfig.CONNECT);
				Thread httpthread = new ServerHttpThread(mContext,
						mClientSocket, proxys);
				httpthread.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}finally{
			close();
		}
	}
	
	/**
	 * 设置接收数据的代理
	 * @param _proxys
	 */
	public void setReceiveTimaWifiProxy(List<TimaWifiProxy> _proxys){
		proxys.clear();
		proxys.addAll(_proxys);
	}

	/**
	 * 关闭socket
	 */
	public void close() {
		callbackConnectStatus(UtilConfig.UNCONNECT);
		isRun = false;
		try {
			if (mClientSocket != null) {
				mClientSocket.close();	
			}
			if (mServerSocket != null) {
				mServerSocket.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * socket链接状态回调
	 */
	public void callbackConnectStatus(int status){		
		for (TimaWifiProxy p : proxys) {
			p.getListener().onSocketConnectStatus(status);
		}
	}
}
