/*
 * Builds the audio file list in the background, first rescanning media into CarNetMediaDBHelper
 * when asked, then on the main thread publishes it together with a freshly read video list through
 * MediaPlayerActivity's static setters.
 */
package com.elranex.carnet.player;

import android.os.AsyncTask;

import java.util.List;

public class AsyncTaskAudioListLoad extends AsyncTask<String, Integer, List<Media.Info>> {
	private final String TAG = "AsyncTask";
	private MediaPlayerActivity mActivity;
	private boolean needScan;
	public AsyncTaskAudioListLoad(MediaPlayerActivity activity,boolean isScan) {
		mActivity = activity;
		needScan=isScan;
	}
	
	/**
	 * The path is passed to execute, but doInBackground does not read it.
	 */
	void start(String  path) {
		execute(path);
	}
	
	@Override
	protected List<Media.Info> doInBackground(String... params) {
		List<Media.Info> list=null;
		if(needScan){
			CarNetMediaScanner cms = new CarNetMediaScanner();
			cms.scan(new CarNetMediaDBHelper(mActivity));
		}
		list =  Media.File.getAudioFileList(mActivity);
		return list;
	}

	@Override
	protected void onPostExecute(List<Media.Info> result) {
	    MediaPlayerActivity.setAudioList(result);
	    MediaPlayerActivity.setVideoList(Media.File.getVideoFileList(mActivity));
		super.onPostExecute(result);
	}
}
