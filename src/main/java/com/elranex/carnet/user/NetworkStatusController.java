/*
 * Tracks whether the device has no network (-1), mobile data (0) or Wi-Fi (1), and pushes changes
 * to registered NetworkObserver instances. One shared instance registers a connectivity broadcast
 * receiver on creation and seeds mNetworkStatus from the active network. The receiver then maps
 * each broadcast to a status and calls notifyObserver, which stores the value and then calls every
 * observer's update. stop() unregisters the receiver, drops all observers and clears the
 * singleton, so the next getInstance call builds and registers a fresh controller.
 */
package com.elranex.carnet.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态管理类
 *
 */
public class NetworkStatusController {
    private static NetworkStatusController instance;
    private Context mContext;
    /**
     * Holds -1, 0 or 1 as above, and is written only by the constructor and notifyObserver.
     */
    private int mNetworkStatus = -1;

    private NetworkStatusController(Context context) {
        this.mContext = context;
        // The receiver is registered before the initial status is read. register() swallows any
        // failure, which leaves the controller without updates but still holding initStatus's
        // value.
        register();
        mNetworkStatus = initStatus();
    }

    private List<NetworkObserver> observerList = new ArrayList<NetworkObserver>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // The state comes from the network named in the broadcast, while the type comes
                // from the currently active network. For example, if Wi-Fi drops while mobile
                // stays active, the state is DISCONNECTED and the type is TYPE_MOBILE, so the last
                // branch reports 0.
                NetworkInfo info = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = info.getState();
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    // The no-network and Wi-Fi reports are skipped when the status is already the
                    // same, but the two mobile branches notify on every broadcast. An active type
                    // that is neither Wi-Fi nor mobile reports nothing.
                    if (mNetworkStatus != -1)
                        notifyObserver(-1);
                } else if (state == NetworkInfo.State.CONNECTED
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (mNetworkStatus != 1)
                        notifyObserver(1);
                } else if (state == NetworkInfo.State.CONNECTED
                        && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    notifyObserver(0);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (mNetworkStatus != 1)
                        notifyObserver(1);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    notifyObserver(0);
                }
            }
        }
    };

    public static NetworkStatusController getInstance(Context context) {
        // The context from the first call is kept for the controller's life, and later arguments
        // are ignored until stop() clears instance.
        if (instance == null)
            instance = new NetworkStatusController(context);
        return instance;
    }

    public void addObserver(NetworkObserver observer) {
        observerList.add(observer);
    }

    public void deleteObserver(NetworkObserver observer) {
        observerList.remove(observer);
    }

    private void register() {
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mReceiver, mFilter);
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mReceiver = null;
        }
        observerList.clear();
        instance = null;
    }

    public int initStatus() {
        int result = -1;
        ConnectivityManager connMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            int type = info.getType();
            // 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Any other active type
            // leaves -1, the same as having no active network.
            if (type == 0)
                result = 0;
            else if (type == 1)
                result = 1;
        }
        return result;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    private void notifyObserver(int status) {
        // The status is stored before observers run, so getNetworkStatus called from inside
        // update() already returns the new value.
        this.mNetworkStatus = status;
        for (NetworkObserver observer : observerList) {
            observer.update(status);
        }
    }
}
