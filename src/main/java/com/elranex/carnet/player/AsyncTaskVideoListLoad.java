/*
 * Builds the video file list in the background, optionally rescanning media first. Without a scan
 * it publishes the list directly; after a scan it discards this result and starts non-scanning
 * audio and video loads, which publish the lists themselves.
 */
package com.elranex.carnet.player;

import android.os.AsyncTask;

import java.util.List;

public class AsyncTaskVideoListLoad extends AsyncTask<String, Integer, List<Media.Info>> {
	private final String TAG = "AsyncTask";
	private MediaPlayerActivity mActivity;
	private boolean needScan ;
	public AsyncTaskVideoListLoad(MediaPlayerActivity activity,boolean isScan) {
		mActivity = activity;
		needScan=isScan;
	}
	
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
		
		list = Media.File.getVideoFileList(mActivity);
		return list;
	}

	@Override
	protected void onPostExecute(List<Media.Info> result) {
	    if(!needScan){
	        MediaPlayerActivity.setVideoList(result);
	    }else{
	        // Both follow-up loaders run with needScan false, so this chain does not repeat.
	        new AsyncTaskAudioListLoad(mActivity,false).start("http://192.168.253.2:8080/");
	        new AsyncTaskVideoListLoad(mActivity,false).start("http://192.168.253.2:8080/");
	    }
		super.onPostExecute(result);
	}
}
