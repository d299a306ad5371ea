/*
 * Hosts the local media screen: it binds to MediaPlayerService, swaps list and player fragments
 * into the layout, and relays playback messages from the player to whichever fragment is current.
 * Binding starts in onCreate. Once onServiceConnected runs, it sets up the binder, the audio and
 * video lists and the phone-call listener, and starts the background list loads. The lists and the
 * live instance sit in static fields so other classes, such as the HTTP handlers, can read them,
 * and setAudioList and setVideoList push replacement lists back to the visible fragment.
 */
package com.elranex.carnet.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.elranex.carnet.CarNetApp;
import com.elranex.carnet.R;

import java.io.File;
import java.util.List;

public class MediaPlayerActivity extends Activity implements View.OnClickListener {
	static final String TAG = "MediaPlayerActivity";
	private Button mBtnVideo;
	private Button mBtnAudio;

	private LinearLayout mTitleSwitch;
	private ImageButton mLeaveMedia;
	private Intent mServerIntent;
	private Handler mHandler;
	/**
	 * The single fragment on screen; each view switch removes it first, and handleMessage,
	 * onKeyDown and the list callbacks all check or cast it to decide what to do.
	 */
	private android.app.Fragment mFragmentList;
	private ServiceConnection mServiceConnection;
	private MediaPlayerService.MediaPlayerBinder mIBinder;
	
	/**
	 * Static so they outlive one activity instance and can be read by ServerHomeCommandHandler
	 * without holding a reference to the activity.
	 */
	private static List<Media.Info> mAudioList;
	private static List<Media.Info> mVideoList;
	/**
	 * True while a list load runs; set in onServiceConnected and cleared only through
	 * setAudioList.
	 */
	private boolean scanning;


	/**
	 * Chooses between local and network paths in getServerAddress and getServerDirectory; onCreate
	 * sets it to false and nothing here sets it true.
	 */
	private boolean mFromNet;
	/**
	 * Live instance, set in onCreate and cleared in onDestroy; the static list setters check it
	 * for null before calling back.
	 */
	public static MediaPlayerActivity sActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//Record the action when starting media player activity
		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.LOCALVIDEO_IN);
		sActivity = this;
		setContentView(R.layout.media_player);
		mBtnVideo = (Button) findViewById(R.id.btnVideoList);
		mBtnAudio = (Button) findViewById(R.id.btnAudioList);
		mTitleSwitch = (LinearLayout) findViewById(R.id.titleSwitch);
		mLeaveMedia = (ImageButton) findViewById(R.id.btnLeaveMedia);

		mBtnAudio.setOnClickListener(this);
		mBtnVideo.setOnClickListener(this);
		mLeaveMedia.setOnClickListener(this);
		// The player gets this handler from onServiceConnected and posts to it, so the refreshes
		// run on the main thread: what 256 triggers is refreshPlayProgress, and 257 triggers
		// refreshPlayIndex.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 256:
					refreshPlayProgress();
					break;
				case 257:
					refreshPlayIndex();
					break;
				default:
					break;
				}
			}
		};

		Intent intent = new Intent(this, MediaPlayerService.class);
		mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "onServiceDisconnected:" + name);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast holds because the service runs in this process and its onBind returns
				// its own MediaPlayerBinder.
				mIBinder = (MediaPlayerService.MediaPlayerBinder) service;
				Log.i(TAG, "onServiceConnected:" + name);
				showAudioListView();
				mIBinder.setHandler(mHandler);
				mIBinder.setServerDirector("");
				mAudioList = mIBinder.getAudioList();
				mVideoList = mIBinder.getVideoList();
				//Listener Phone state
				TelephonyManager telManager =
			            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// The listener pauses playback on ringing or off-hook and resumes it at idle,
				// through this same binder.
				telManager.listen(new MobliePhoneStateListener(mIBinder), PhoneStateListener.LISTEN_CALL_STATE);
				
				//Judge whether MediaDB is in initial mode
				if(!CarNetMediaDBHelper.tabIsExist(sActivity, "audio")){
					scanning = true;
					CarNetMediaDBHelper.createMediaTable(sActivity);
					
					new AsyncTaskAudioListLoad(sActivity, true).start("http://192.168.253.2:8080/");
				} else {
					scanning = true;
					new AsyncTaskAudioListLoad(sActivity, false).start("http://192.168.253.2:8080/");
					new AsyncTaskVideoListLoad(sActivity,false).start("http://192.168.253.2:8080/");
				}
			}
		};

		// Bound through the application context, so onDestroy must unbind through that same
		// context, as it does.
		CarNetApp.getInstance().getBaseContext()
				.bindService(intent, mServiceConnection, BIND_AUTO_CREATE);


		mFromNet = false;
	}


	// get the MediaPlayerService binder
	public MediaPlayerService.MediaPlayerBinder getMusicPlayer() {
		return mIBinder;
	}

	public static List<Media.Info> getAudioList() {
		return mAudioList;
	}

	public static List<Media.Info> getVideoList() {
		return mVideoList;
	}
	
	public boolean isScanning(){
		return scanning;
	}
	public void setScanning(boolean value){
		scanning = value;
	}

	/**
	 * Acts only while the audio list fragment is showing. It also passes the new list to the
	 * player, so the player and the fragment hold the same entries.
	 */
	public void onAudioListUpdated(){
		if (mFragmentList instanceof AudioListFragment){
			if (mIBinder != null)
				mIBinder.setAudioList(mAudioList);
			Media.OnUpdate update = (Media.OnUpdate)mFragmentList;
			update.refreshPlayList(mAudioList);
		}
	}
	/**
	 * Stores a freshly loaded list. If an activity is alive, it also ends the scanning state and
	 * refreshes the screen; otherwise it only keeps the list for the next instance.
	 */
	public static void setAudioList(List<Media.Info> list) {
		mAudioList = list;
		if (sActivity != null){
			sActivity.setScanning(false);
			sActivity.onAudioListUpdated();
		}
	}
	public void onVideoListUpdated() {
		if (mFragmentList instanceof VideoListFragment) {
			Media.OnUpdate update = (Media.OnUpdate) mFragmentList;
			update.refreshPlayList(mVideoList);
		}
	}
	

	/**
	 * Unlike setAudioList, this neither clears scanning nor hands the list to the player.
	 */
	public static void setVideoList(List<Media.Info> list) {
		mVideoList = list;
		if (sActivity != null) {
			sActivity.onVideoListUpdated();
		}
	}
	
	public boolean getIsFromNet(){
		//Local or internet media
		return mFromNet;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		//Record the action when activity destroyed
		MobileActionMonitor.getInstance(this).recordActionMonitor(MobileActionEvent.LOCALVIDEO_OUT);
		CarNetApp.getInstance().getBaseContext().unbindService(mServiceConnection);
		sActivity = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back steps within the screen before leaving it: from either player fragment it returns
	    // to the audio list, and from a list in batch mode it leaves batch mode. Every other case
	    // falls through to Activity's default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK 
	            && mFragmentList != null) 
	    {
	    	if (mFragmentList instanceof AudioPlayFragment) 
	    	{
	    		showAudioListView();
	    		return true;
	    	}
	    	else if (mFragmentList instanceof AudioListFragment) 
	    	{
	    		AudioListFragment f = (AudioListFragment) mFragmentList;
	    		if (f.isInBatchMode())
	    		{
	    			f.showBatchOption(false);
	    			return true;
	    		}
	    	}
	    	
	    	if (mFragmentList instanceof VideoPlayFragment) 
	    	{
	    		showAudioListView();
	    		return true;
	    	}
	    	else if (mFragmentList instanceof VideoListFragment) 
	    	{
	    		VideoListFragment f = (VideoListFragment) mFragmentList;
	    		if (f.isInBatchMode())
	    		{
	    			f.showBatchOption(false);
	    			return true;
	    		}
	    	}
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With mFromNet false, as onCreate sets it, both server getters return an empty string, so
	 * media paths are used as they stand.
	 */
	public static String getServerAddress() {
		return sActivity.getIsFromNet() ? "http://192.168.253.2:8080" : "";
	}

	public static String getServerDirectory() {
		return sActivity.getIsFromNet() ? "http://192.168.253.2:8080" + "/dir" : "";
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Casts the current fragment, so every fragment stored in mFragmentList must implement
	 * Media.OnUpdate.
	 */
	protected void refreshPlayProgress() {
		Media.OnUpdate update = (Media.OnUpdate) mFragmentList;
		update.refreshPlayProgress();
	}

	protected void refreshPlayIndex() {
		Media.OnUpdate update = (Media.OnUpdate) mFragmentList;
		update.refreshPlayIndex(mIBinder.getMediaIndex());
	}

	protected void showAudioListView() {
		android.app.FragmentManager fm = getFragmentManager();
		android.app.FragmentTransaction transaction = fm.beginTransaction();
		// The old fragment is removed explicitly because list fragments go into R.id.list_content
		// and player fragments into R.id.player_content. A replace on one container alone would
		// leave a fragment in the other.
		if (mFragmentList != null)
			transaction.remove(mFragmentList);
		mFragmentList = new AudioListFragment(this, mAudioList);
		transaction.replace(R.id.list_content, mFragmentList, "audiolist");
		transaction.commit();
		mTitleSwitch
				.setBackgroundResource(R.drawable.local_media_switcher_bar_left);
		// Opaque white marks the selected tab; the other button gets the alternate color.
		mBtnAudio.setTextColor(0xFFFFFFFF);
		mBtnVideo.setTextColor(0xFFEF8303);
	}

	public void showMusicPlayerView(int position) {
		// Position 3 plays mAudioList entry 2.
		int index = position - 1;
		mIBinder.setMediaType(Media.Type.Audio);
		android.app.FragmentManager fm = getFragmentManager();
		android.app.FragmentTransaction transaction = fm.beginTransaction();
		if (mFragmentList != null)
			transaction.remove(mFragmentList);
		AudioPlayFragment fragment = new AudioPlayFragment(this,
				mIBinder, mAudioList);
		transaction.replace(R.id.player_content, fragment, "list");
		transaction.commit();

		fragment.play(index);
		// Stored so the back key and handler messages reach the player fragment.
		mFragmentList = fragment;
	}

	public void setPlayingMediaType(Media.Type mt) {
	}

	/**
	 * Hides the audio/video switch while a list is in batch selection mode.
	 */
	public void setBatchMode(boolean inBatch) {
		mTitleSwitch.setVisibility(inBatch ? View.GONE : View.VISIBLE);
	}

	protected void showVideoListView() {
		android.app.FragmentManager fm = getFragmentManager();
		android.app.FragmentTransaction transaction = fm.beginTransaction();
		if (mFragmentList != null)
			transaction.remove(mFragmentList);
		mFragmentList = new VideoListFragment(this, mVideoList);
		transaction.replace(R.id.list_content, mFragmentList, "videlist");
		transaction.commit();
		mTitleSwitch
				.setBackgroundResource(R.drawable.local_media_switcher_bar_right);
		mBtnAudio.setTextColor(0xFFEF8303);
		mBtnVideo.setTextColor(0xFFFFFFFF);
	}

	public int getPlayingIndex(Media.Type type) {
		// -1 means no index. It is returned before the service is bound and for video, which plays
		// in an external activity rather than through the player.
		if (mIBinder == null || type == Media.Type.Video)
			return -1;
		return mIBinder.getMediaIndex();
	}

	public void showVideoPlayerView(int position) {
		// Audio is stopped first because the video opens in another app through an ACTION_VIEW
		// intent.
		mIBinder.stop();
		int index = position - 1;
		String file = mVideoList.get(index).mPath;
		String fullpath = MediaPlayerActivity.getServerDirectory() + file;
		String type = mVideoList.get(index).mMime;
		try {
			Uri uri = Uri.fromFile(new File(Uri.parse(fullpath).getPath()));
			Intent viewIntent = new Intent("android.intent.action.VIEW");
			viewIntent.setDataAndType(uri, type);
			startActivity(viewIntent);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeaveMedia:
			finish();
			break;
		case R.id.btnAudioList:
			showAudioListView();
			break;
		case R.id.btnVideoList:
			showVideoListView();
			break;
		}
	}
}
