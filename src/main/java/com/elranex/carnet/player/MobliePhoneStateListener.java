package com.elranex.carnet.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The Class MobliePhoneStateListener.
 *<p>Description: pauses playback during a call and resumes it afterwards</p>
 *
 */
public class MobliePhoneStateListener extends PhoneStateListener {
	MediaPlayerService.MediaPlayerBinder mIBinder;
	
	boolean resume;
	public MobliePhoneStateListener(MediaPlayerService.MediaPlayerBinder binder){
		mIBinder = binder;
	}
	@Override
	public void onCallStateChanged(int state,String incomingNumber){
        // resume records whether playback was active when a call started, so returning to idle
        // restarts only what the call interrupted.
        switch(state){
        case TelephonyManager.CALL_STATE_IDLE :
            if(resume){
            	mIBinder.play();
            	resume = false;
            }
        	break;
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            //INCOMING CALL,a precondition is that the media player is playing
        	if(mIBinder.isPlaying()){
        		if (!mIBinder.isPaused()) 
        			mIBinder.pause();
        		resume = true;
        	}
            break;
        }
	}
}
