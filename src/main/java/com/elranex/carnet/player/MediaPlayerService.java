/*
 * Runs playback in a Service. onCreate builds one AudioPlayer and one MediaPlayerBinder around it,
 * and registers MediaButtonReceiver with AudioManager. onBind returns that same binder to every
 * client, so all bound activities drive one shared player. The binder holds no playback logic;
 * each call is forwarded to the AudioPlayer.
 */
package com.elranex.carnet.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

public class MediaPlayerService extends Service {

	private static final String TAG = "MediaPlayerService";
	/**
	 * Created once in onCreate and shared through the binder for the life of the service.
	 */
	private AudioPlayer m_mAudioPlayer;
	private MediaPlayerBinder myBinder;

	@Override
	public void onCreate() {
		super.onCreate();

		// initial music player
		m_mAudioPlayer = new AudioPlayer();

		// initial binder ,pass music player as a parameter
		myBinder = new MediaPlayerBinder(m_mAudioPlayer);

		// 耳机/蓝牙按键交给 MediaButtonReceiver
		((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
				new ComponentName(this, MediaButtonReceiver.class));
	}

	// return IBinder,used to bind in calling Activity
	@Override
	public IBinder onBind(Intent intent) {
		// onCreate runs before onBind, so the binder already exists here.
		return myBinder;
	}

	
	
	/*
	 * this class is implemented by extending Binder and forwards the Activity's calls to the player
	 */
	public class MediaPlayerBinder extends Binder {
		/**
		 * Set only by the constructor; every forwarding method below depends on it being non-null.
		 */
		AudioPlayer mPlayer;
		Handler mHandler;
		
		public void setServerDirector(String str){
			mPlayer.setServerDirector(str);
		}
		//constructor
		public MediaPlayerBinder(AudioPlayer player) {
			mPlayer = player;
		}
		// return this service
		public MediaPlayerService getService()
		{
			// Gives clients in this process direct access to the service object.
			return MediaPlayerService.this;
		}
		/**
		 * Passes the handler to the player so it can post UI messages, and keeps a copy in this
		 * binder.
		 */
		public void setHandler(Handler handler){
			mPlayer.setHandler(handler);
			mHandler = handler;
		}

		public Media.PlayMode getPlayMode(){
			return mPlayer.getPlayMode();
		}	
		public void setPlayMode(Media.PlayMode pm){
			mPlayer.setPlayMode(pm);
		}
		

		public boolean play() {
			return mPlayer.play();
		}

		public boolean play(int index) {
			return mPlayer.play(index);
		}

		public boolean pause() {
			return mPlayer.pause();
		}

		public boolean stop() {
			return mPlayer.stop();
		}

		public void setAudioList(List<Media.Info> fileList){
			mPlayer.setAudioList(fileList);
		}
		public List<Media.Info> getAudioList(){
			return mPlayer.getAudioList();
		}
		public List<Media.Info> getVideoList(){
			return mPlayer.getVideoList();
		}
		public void setMediaType(Media.Type type){
			mPlayer.setMediaType(type);
		}

		public boolean resume() {
			return mPlayer.resume();
		}

		public boolean playPrev() {
			return mPlayer.playPrev();
		}

		public boolean playNext() {
			return mPlayer.playNext();
		}

		public boolean seekTo(int rate) {
			return mPlayer.seekTo(rate);
		}
		
		public int getCurPosition(){
			return mPlayer.getCurPosition();
		}
		public int getDuration(){
			return mPlayer.getDuration();
		}

		public int getMediaIndex(){
			return mPlayer.getMediaIndex();
		}
		public void updateMediaIndex(int id){
			mPlayer.updateMediaIndex(id);
		}
		public void resetMediaIndex(){
			mPlayer.resetMediaIndex();
		}

		public boolean exit() {
			return mPlayer.exit();
		}
		public boolean isPlaying(){
			return mPlayer.isPlaying();
		}
		public boolean isPaused(){
			return mPlayer.isPaused();
		}
		public boolean isStopped(){
			return mPlayer.isStopped();
		}
		public boolean prepare(String path){
			return mPlayer.prepare(path);
		}

	}
}
