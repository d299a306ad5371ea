/*
 * Keeps WifiService running by restarting it from this service. On creation, and whenever the
 * system asks it to trim memory, this service starts WifiService through its own IStrongService
 * stub. WifiService does the same for this service, so each one restarts the other. Clients that
 * bind receive the same stub and can use it to start or stop WifiService.
 */
package com.elranex.carnet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class GuardService extends Service {

    /**
     * Both methods build an explicit intent for WifiService from the base context. Starting a
     * service that is already running only delivers another start command and does not create a
     * second instance, so repeated calls are fine.
     */
    private IStrongService stubWifi = new IStrongService.Stub() {
        @Override
        public void startService() throws RemoteException {
            Intent intentWifi = new Intent(getBaseContext(), WifiService.class);
            getBaseContext().startService(intentWifi);
        }

        @Override
        public void stopService() throws RemoteException {
            Intent intentWifi = new Intent(getBaseContext(), WifiService.class);
            getBaseContext().stopService(intentWifi);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //重启wifi服务
        keepWifiService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) stubWifi;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        //重启wifi服务
        keepWifiService();
    }

    /**
     * Calls the stub directly in this process, not through a binder; the catch is required only
     * because the interface method declares the checked RemoteException.
     */
    public void keepWifiService() {
        try {
            stubWifi.startService();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
