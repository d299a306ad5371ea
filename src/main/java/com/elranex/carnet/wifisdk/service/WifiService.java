/*
 * Android service that starts the socket server thread when created and closes it when destroyed;
 * it allows no binding, so onBind returns null.
 */
package com.elranex.carnet.wifisdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动WIFI服务端线程的服务
 * 
 */
public class WifiService extends Service {
	ServerSocketThread mServerSocketThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mServerSocketThread = new ServerSocketThread(this);
		mServerSocketThread.start();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerSocketThread.close();
	}
	
}
