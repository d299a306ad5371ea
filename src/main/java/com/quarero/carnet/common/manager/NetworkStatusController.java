/*
 * Tracks connectivity as -1 (no active network), 0 (mobile) or 1 (Wi-Fi) and pushes changes to
 * INetworkObserver callbacks. The singleton registers a connectivity broadcast receiver when
 * built, then seeds mNetworkStatus from the active network. Each broadcast maps the active
 * network's type to a code; notifyObserver stores it and calls the observers. New observers get
 * the current code at once. stop unregisters the receiver, drops observers and clears the
 * singleton.
 */
package com.quarero.carnet.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监视网络变化状态
 */
public class NetworkStatusController {

	private BroadcastReceiver mReceiver;
	private static NetworkStatusController instance;
	private Context mContext;
	private int mNetworkStatus = -1;
	private List<INetworkObserver> observerList = new CopyOnWriteArrayList<INetworkObserver>();

	private NetworkStatusController(Context context) {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager manager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// The network this broadcast is about, which may differ from the active
					// network checked next.
					NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(
							ConnectivityManager.EXTRA_NETWORK_INFO);
					NetworkInfo.State state = netInfo.getState();
					NetworkInfo activeInfo = manager.getActiveNetworkInfo();

					if (activeInfo == null) {
						if (mNetworkStatus != -1) {
							notifyObserver(-1);
						}
						return;
					}

					// Wi-Fi is reported only when the stored code differs; mobile is reported on
					// every matching broadcast even when it is already 0.
					if (state == NetworkInfo.State.CONNECTED
							&& activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (mNetworkStatus != 1) {
							notifyObserver(1);
						}
					} else if (state == NetworkInfo.State.CONNECTED
							&& activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						notifyObserver(0);
					} else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (mNetworkStatus != 1) {
							notifyObserver(1);
						}
					} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						notifyObserver(0);
					}
				}

			}
		};
		mContext = context;
		register();

		mNetworkStatus = initStatus();
	}

	/**
	 * Returns 0 for an active mobile network, 1 for Wi-Fi, -1 for none or any other type; it
	 * neither stores nor notifies.
	 */
	public int initStatus() {
		int ret = -1;
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null){
			int nType = info.getType();

			if (nType == ConnectivityManager.TYPE_MOBILE) {
				ret = 0;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * The context is used only when the instance is created; later calls ignore it until stop
	 * clears the instance.
	 */
	public static NetworkStatusController getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkStatusController(context);
		}
		return instance;
	}

	public void addObserver(INetworkObserver observer) {
		observerList.add(observer);
		// The observer gets the current code at once on the caller's thread; adding the same
		// observer twice stores it twice.
		observer.update(mNetworkStatus);
	}

	/**
	 * Removes every entry that is this exact instance; decrementing i and len keeps the index on
	 * the right element after each removal.
	 */
	public void deleteObserver(INetworkObserver observer) {
		int len = observerList.size();
		for (int i = 0; i < len; i++) {
			INetworkObserver ob = observerList.get(i);
			if (ob == observer) {
				observerList.remove(ob);
				i--;
				len--;
			}
		}
	}

	private void register() {
		// A registration failure is swallowed, and the status then changes only if broadcasts
		// arrive.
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
		// The next getInstance builds and registers a new controller.
		instance = null;
	}

	public int getNetworkStatus() {
		return mNetworkStatus;
	}

	private void notifyObserver(int status) {
		mNetworkStatus = status;
		// The code is stored before delivery, so getNetworkStatus shows it even if an observer
		// throws and the rest are skipped.
		try {
			for (INetworkObserver observer : observerList) {
				observer.update(status);
			}
		} catch (Exception e) {
		}
	}

	public interface INetworkObserver {

		public void update(int networkStatus);
	}
}
