/*
 * Passes media-button broadcasts to the shared AudioPlayer instance as next, previous, play or
 * pause. Nothing happens when no instance exists.
 */
package com.elranex.carnet.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * 蓝牙耳机事件监听
 *
 */
public class MediaButtonReceiver extends BroadcastReceiver {  
	
	@Override  
    public void onReceive(Context context, Intent intent) {  
          
        String intentAction = intent.getAction();  
        KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);  
          
        // Because of the short-circuit, the key event is read only for media-button intents. Only
        // the key-up action is handled, so each press acts once.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction) || event.getAction() != KeyEvent.ACTION_UP ) {  
            return;  
        }
        
        int keyCode = event.getKeyCode();  
        int keyAction = event.getAction();  
        long eventtime = event.getEventTime();  
        
        StringBuffer buf = new StringBuffer();  
          
          
        // Any key code other than the four tested here is ignored.
        if(KeyEvent.KEYCODE_MEDIA_NEXT == keyCode)  
        {
			// 切换为下一首歌
			if (AudioPlayer.instance != null) {
				AudioPlayer.instance.playNext();
			}            
        }  
        else if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode)  
        {
			// 切换为上一首歌
			if (AudioPlayer.instance != null) {
				AudioPlayer.instance.playPrev();
			}            
        }  
        else if(KeyEvent.KEYCODE_MEDIA_PLAY == keyCode)  
        {  
            // 执行播放操作            
			if (AudioPlayer.instance != null) {
				AudioPlayer.instance.play();
			}
        }  
        else if(KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode)  
        {            
 			if (AudioPlayer.instance != null) {
				AudioPlayer.instance.pause();
			}          
        }  
    }  
}
