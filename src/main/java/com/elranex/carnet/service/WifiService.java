/*
 * Runs a ServerSocketThread for as long as this foreground service lives and restarts its partner
 * GuardService. onCreate first puts the service in the foreground with an ongoing notification,
 * then starts the thread, then starts GuardService through the IStrongService stub. On memory trim
 * it starts GuardService again. onDestroy closes the thread and removes the notification. Binding
 * clients receive the stub, which starts or stops GuardService.
 */
package com.elranex.carnet.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.ActivityMain;
import com.elranex.carnet.R;
import com.elranex.carnet.wifisdk.service.ServerSocketThread;

public class WifiService extends Service{

	/**
	 * Owned by this service: it is created and started in onCreate and closed in onDestroy, so it
	 * is null before onCreate runs.
	 */
	ServerSocketThread mServerSocketThread;
	private IStrongService stubGuard = new IStrongService.Stub() {
		@Override
		public void startService() throws RemoteException {
			Intent intentGuard= new Intent(getBaseContext(),GuardService.class);
			getBaseContext().startService(intentGuard);
		}

		@Override
		public void stopService() throws RemoteException {
			Intent intentGuard= new Intent(getBaseContext(),GuardService.class);
			getBaseContext().stopService(intentGuard);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) stubGuard;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The notification goes up before the socket thread starts, so the service is already in
		// the foreground while the thread runs.
		startForeground(1003, getNotification());
		CarNetLog.i("WifiService onCreate ");
		mServerSocketThread = new ServerSocketThread(WifiService.this);
		mServerSocketThread.start();
		keepGuardService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return  super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CarNetLog.i("WifiService onDestroy... ");
		mServerSocketThread.close();
		// Passing true also removes the notification that startForeground posted in onCreate.
		stopForeground(true);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		keepGuardService();
	}

	/**
	 * Uses the app name as both ticker and title, and the app name plus a "running" suffix as the
	 * text. Tapping the notification opens ActivityMain, and auto-cancel is off so a tap does not
	 * dismiss it.
	 */
	private Notification getNotification(){
		String msg = getResources().getString(R.string.app_name);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				ActivityMain.class), 0);
		Notification.Builder notify = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(msg).setContentTitle(msg)
				.setContentText(msg + "正在运行中").setAutoCancel(false).setContentIntent(pendingIntent);
		return notify.build();
	}

	/**
	 * Same in-process call as GuardService.keepWifiService; the catch exists only because of the
	 * declared RemoteException.
	 */
	public void keepGuardService() {
		try {
			stubGuard.startService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
