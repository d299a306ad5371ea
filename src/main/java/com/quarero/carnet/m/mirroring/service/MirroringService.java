/*
 * Background service that ties the mirroring peer reached through MirroringComm to the screen and
 * to a local socket on the device. On creation it wakes the screen, forwards each screen on/off
 * change to the peer as a type 2 request, runs HttpCheckMTAFInfo and starts watching rotation.
 * EventBus events drive the rest: a connection starts a shake whose reply marks the cache as
 * shaken and sends the MTAF update and screen state. Incoming data becomes a Res that is handled
 * as a peer request or handed to the waiting listener. onDestroy stops the listener and socket
 * thread and starts the service again.
 */
package com.quarero.carnet.m.mirroring.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.quarero.carnet.common.util.PreferencesUtil;
import com.quarero.carnet.m.mirroring.cache.MirroringCache;
import com.quarero.carnet.m.mirroring.comm.CommDefines;
import com.quarero.carnet.m.mirroring.comm.CommMgr;
import com.quarero.carnet.m.mirroring.comm.MirroringComm;
import com.quarero.carnet.m.mirroring.comm.OnResponseListener;
import com.quarero.carnet.m.mirroring.comm.Req;
import com.quarero.carnet.m.mirroring.comm.ReqM2VScreen;
import com.quarero.carnet.m.mirroring.comm.ReqM2VShake;
import com.quarero.carnet.m.mirroring.comm.Res;
import com.quarero.carnet.m.mirroring.comm.ResV2MScreen;
import com.quarero.carnet.m.mirroring.event.MirroringEvent;
import com.quarero.carnet.m.mirroring.http.HttpCheckMTAFInfo;
import com.quarero.carnet.m.mirroring.manager.ScreenMgr;
import com.quarero.carnet.m.mirroring.socket.MirroringServerSocket;
import com.quarero.carnet.m.mirroring.socket.SocketThread;
import com.ypy.eventbus.EventBus;

public class MirroringService extends Service {

	private static final String TAG = MirroringService.class.getSimpleName();
	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so the service is used only as a started service.
		return null;
	}

	private Context mContext;
	private MirroringCache mCache;
	
	// comm
	private MirroringComm mComm;
	private CommMgr mCommMgr = null;
	private ScreenMgr mScreenMgr = null;
	
	private SocketThread mLocalMirroringSocket;
	
 
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mCache = MirroringCache.getInstance(mContext);
		EventBus.getDefault().register(this);
		mComm  = MirroringComm.getInstance();
		mCommMgr = mComm.mCommMgr;
		
		mScreenMgr  = ScreenMgr.getInstance(mContext);
		mScreenMgr.powerOn();
		mScreenMgr.requestScreenStateUpdate(new ScreenMgr.ScreenStateListener(){
			@Override
			public void onScreenOn() {
				// The cached state lets a later handshake resend the current screen state to the
				// peer.
				mCache.mScreenOn = true;
				ReqM2VScreen comm =(ReqM2VScreen)mCommMgr.createReq(2);
				comm.setScreenOn(true);
				comm.post();
			} 
			@Override
			public void onScreenOff() {
				mCache.mScreenOn = false;
				ReqM2VScreen comm =(ReqM2VScreen)mCommMgr.createReq(2);
				comm.setScreenOn(false);
				comm.post();
			}
		});

		HttpCheckMTAFInfo checkMTAFInfo = new HttpCheckMTAFInfo(this);
		checkMTAFInfo.run();

		startOrientationEventListener();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The restarted service enables a listener and a socket thread of its own.
		mOrientationEventListener.disable();
		mLocalMirroringSocket.interrupt();
		Intent localIntent = new Intent();
		localIntent.setClass(this, MirroringService.class);
		startService(localIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.d("mirroring", "[M]onStartCommand");
		}
		// 0 is START_STICKY_COMPATIBILITY.
		return 0;
	}
	
	/**
	 * EventBus calls this on the main thread for each posted MirroringEvent; any other type is
	 * ignored.
	 */
	public void onEventMainThread(MirroringEvent event) {
		MirroringEvent.Type type = event.getType();
		if (type == MirroringEvent.Type.Connected) {
			onConnected();
		}else if (type == MirroringEvent.Type.Disconnected) {
			onDisconnected();
		}else if (type == MirroringEvent.Type.Data) {
			onRecvFromVT((String)event.getParam1());
		}else if (type == MirroringEvent.Type.NewMtaf) {
			post2VMtafUpdated();
		}
	}

	private void onConnected() {
		Log.d("mirroring", "[M]Connected");
 		ReqM2VShake comm = (ReqM2VShake) mCommMgr.createReq(1);
		comm.setOnResponseListener(new OnResponseListener() {
			@Override
			public void onResponse(Res res) {
				// The handshake is marked done before NewMtaf is posted, because post2VMtafUpdated
				// sends only when mShakeDone is true.
				mCache.mShakeDone = true;
				Log.d("mirroring", "[M]Shake done");

				MirroringEvent evt = new MirroringEvent(MirroringEvent.Type.NewMtaf);
				EventBus.getDefault().post(evt);

				ReqM2VScreen comm =(ReqM2VScreen)mCommMgr.createReq(2);
				comm.setScreenOn(mCache.mScreenOn);
				comm.post();
			}
		});
		comm.post();
	}


	private void onDisconnected(){
		// Clearing mShakeDone keeps post2VMtafUpdated from sending until the next handshake, and
		// the overlay is taken down so the screen can sleep again.
		mCache.mShakeDone = false;
		Log.d("mirroring", "[M]onDisconnected");
		mCommMgr.removeAll();

		mScreenMgr.setScreenOnAlways(false);
	}
	

	private void onRes(Res res) {
		// Replies are matched to their request through res.mReq; a reply whose request has no
		// listener is dropped.
		if (res.mReq.mListerner != null) {
			OnResponseListener listener = res.mReq.mListerner;
			listener.onResponse(res);
		}		
	}
	
	private void onReq(Res res) {
		Req req;
		Log.d("mirroring", "[M]onReq "+Integer.toString(res.type));
		switch(res.type) {
		// A shake is acknowledged with the same id and result "ok" and needs no other action.
		case CommDefines.V2M_SHAKE:
			req = mCommMgr.createReq(CommDefines.V2M_SHAKE);
			req.setId(res.id);
			req.setResult("ok");
			req.post();
			break;
			
		// When the peer asks for the screen on, the overlay keeps it awake and powerOn wakes it;
		// when it asks for off, only the overlay is removed so the screen sleeps on its own. In
		// both cases the request id is echoed with result ok.
		case CommDefines.V2M_SCREEN:
			ResV2MScreen v2mScreen = (ResV2MScreen)res;
			if (v2mScreen.isScreenOn()) {
				Log.d("mirroring", "[M]powerOn");
				mScreenMgr.setScreenOnAlways(true);
				mScreenMgr.powerOn();
			} else {
				Log.d("mirroring", "[M]powerOff");
				mScreenMgr.setScreenOnAlways(false);
			}
			req = mCommMgr.createReq(CommDefines.V2M_SCREEN);
			req.setId(res.id);
			req.setResult("ok");
			req.post();
			break;
		}
	}
	
	private void onRecvFromVT(String data) {
		Log.d("mirroring", "[M]read["+data.length()+"]"+data);
		Res res = mCommMgr.createRes(data);
		// A null result marks an incoming request from the peer; any result marks a reply to one
		// of this side's requests.
		if (res.mResult == null) {
			onReq(res);
		}else {
			onRes(res);	
		}		
	}
	

	private void post2VMtafUpdated() {
		boolean isUpdated = PreferencesUtil.getInstance(mContext).getBoolean("mtaf_info_updated", false);
		// The preference flag is cleared only when the peer replies, so an unanswered update is
		// sent again on the next NewMtaf event.
		if (isUpdated && mCache.mShakeDone) {	
			Req req = MirroringComm.getInstance().mCommMgr.createReq(3);
			req.setOnResponseListener(new OnResponseListener() {	
				@Override
				public void onResponse(Res res) {
					PreferencesUtil.getInstance(mContext).putBoolean("mtaf_info_updated", false);
				}
			});
			req.post();
		}
	}
	
	
	private OrientationEventListener mOrientationEventListener;
	/**
	 * Last rotation sent, so that only changes are written to the local socket.
	 */
	private int mRotation = 0;
	private final void startOrientationEventListener(){
		mOrientationEventListener = new OrientationEventListener(this) {
	        @Override
	        public void onOrientationChanged(int orientation) {
	        	// The sensor angle passed in is ignored; the display rotation is read instead and
	        	// compared with the last one.
	        	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				int rota = wm.getDefaultDisplay().getRotation();
				if (rota != mRotation) {
					mRotation = rota;
					Log.d(TAG, "onConfigurationChanged++++++++++++"+Integer.toString(rota));
					final String msg = "rotation;"+Integer.toString(rota);
					// The socket is written off the main thread, where network calls are refused.
					new Thread() {
						@Override
						public void run() {
							mLocalMirroringSocket.write(msg);
						}
					}.start();
				}	
	        }
	    }; 
	    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Seeded with the current rotation so the first callback does not resend it;
		// MirroringServerSocket sends that value itself on each connect.
		mRotation = wm.getDefaultDisplay().getRotation();

		// The socket thread is created before the listener is enabled, since the callback writes
		// to mLocalMirroringSocket.
		mLocalMirroringSocket = new MirroringServerSocket(mContext);
		mLocalMirroringSocket.start();

	    mOrientationEventListener.enable();
	}

}
