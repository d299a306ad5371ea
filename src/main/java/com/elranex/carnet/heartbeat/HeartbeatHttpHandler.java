/*
 * Tracks whether the vehicle side is reachable by watching incoming "heartbeat" requests, which
 * arrive through the Wi-Fi proxy this object registers with when it is built. Each request stamps
 * the time, sets the status to 1 and answers with a small JSON success body. A repeating timer
 * sets the status back to -1 once requests stop. Status changes are posted to a Handler, so
 * listeners get onConnectStatus on that handler's thread rather than on the timer or request
 * thread. getInstance hands out one shared instance until close resets it.
 */
package com.elranex.carnet.heartbeat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatHttpHandler implements IWifiReceiveDataListener {
	public final String PATTERN = "heartbeat";
	
	/**
	 * Period of the watchdog timer in milliseconds; the first check also waits this long.
	 */
	private final int delay = 5000;
	/**
	 * Silence limit in whole seconds, because the elapsed time is divided by 1000 before the
	 * compare: 6999 ms divides to 6 and still counts as alive, while 7000 ms gives 7 and marks the
	 * loss. With checks every 5 s, the loss is seen roughly 7 to 12 s after the last request.
	 */
	private final int timeout = 6;
	
	public Context mContext;
	Handler mHandler;
	Timer mTimer;
	
	List<IConnectVTListener> observerListener = new ArrayList<IConnectVTListener>();
	
	/**
	 * -1 means disconnected and 1 connected; it starts at -1, so the watchdog stays quiet until a
	 * first heartbeat arrives.
	 */
	private int mConnectVtStatus = -1;
	private long lastRequestTime = 0;
	private TimaWifiProxy proxy;
	
	public static HeartbeatHttpHandler mInstance;
	
	public static HeartbeatHttpHandler getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new HeartbeatHttpHandler(context);
		}
		return mInstance;
	}
	
	
	public HeartbeatHttpHandler(Context context) {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the new status, -1 or 1, straight through to each listener.
				notifyObserver(msg.what);
			}
		};
		mContext = context;
		proxy = TimaProxyFactory.getInstance(context).registerTimaDataProxy(PATTERN, this);
		mTimer = new Timer();
		startTimer();
	}
	
	private void startTimer() {
		// Marks the connection as lost when no heartbeat request arrived within the timeout
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				if((currentTime - lastRequestTime) / 1000 > timeout && mConnectVtStatus != -1) {
					mConnectVtStatus = -1;
					mHandler.sendEmptyMessage(-1);
				} 
			}
		}, delay, delay);
	}
	
	public void addConnectObserver(IConnectVTListener listener) {
		observerListener.add(listener);
		// A new listener is told the current status at once instead of waiting for the next
		// change.
		listener.onConnectStatus(getConnectVtStatus());
	}
	
	@Override
	public HttpEntity requestCommand(String strURL) {
		CarNetLog.i(PATTERN + " " + strURL);
		lastRequestTime = System.currentTimeMillis();
		// Only the change into 1 is posted, so repeated heartbeats do not flood listeners with the
		// same status.
		if(mConnectVtStatus != 1) {
			mHandler.sendEmptyMessage(1);
		}
		
		mConnectVtStatus = 1;
		
		// The JSON body is built each time the entity is written to the response stream, not when
		// it is returned.
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				JSONObject json = new JSONObject();
				try {
					json.put("status", "success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				writer.write(json.toString());
				writer.flush();
			}
		});
		return entity;
	}

	@Override
	public void onSocketConnectStatus(int status) {
	}
	
	private void notifyObserver(int data) {
		for(IConnectVTListener listener : observerListener) {
			listener.onConnectStatus(data);
		}
	}
	
	public int getConnectVtStatus() {
		return mConnectVtStatus;
	}
	
	private String getCommand(String strURL) {
		String cmd = null;
		strURL = strURL.trim().toLowerCase();
		String[] arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 0) {
				if (arrSplit[0] != null) {
					cmd = arrSplit[0];
				}
			}
		}
		return cmd;
	}
	
	/**
	 * Clearing mInstance makes the next getInstance build a fresh handler with a new timer.
	 */
	public void close() {
		mTimer.cancel();
		observerListener.clear();
		mInstance = null;
	}
}
