/*
 * Walks the whole file system from "/" on a background thread and sorts files into an audio list
 * and a video list by name suffix. scanStart resets the lists and starts the thread, and getFiles
 * recurses through folders, skipping hidden folders and links back to an ancestor. A Handler
 * message then passes both lists to the listener on the Looper thread that created the instance.
 * The isSacning flag is shared by the caller, the scan thread and the handler, and it refuses a
 * second scan while one is running.
 */
package com.quarero.carnet.common.filescan;

import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.util.CarNetLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileScanManager {
	public static final int FAIL_SCANING = 0;
	private boolean isSacning = false;
	private Thread mThread;
	private ScanFileListener mScanFileListener;
	private List<File> audioFileDatas = new ArrayList<>();
	private List<File> vedioFileDatas = new ArrayList<>();
	private String[] audioSuffixs = null;
	private String[] videoSuffixs = null;
	public static FileScanManager mInstance;

	/**
	 * The first call also runs the mHandler initializer, so it must happen on a thread with a
	 * Looper, because new Handler() throws otherwise.
	 */
	public static FileScanManager getInstance() {
		if (mInstance == null) {
			mInstance = new FileScanManager();
		}
		return mInstance;
	}

	public void scanStart(String[] _audioSuffixs, String[] _videoSuffixs, ScanFileListener _ScanFileListener) {
		// With a null listener the call does nothing and no scan starts.
		if (_ScanFileListener != null) {

			// A second request gets onFail with FAIL_SCANING, and the running scan and its
			// listener are left untouched.
			if (isSacning) {
				_ScanFileListener.onFail(FAIL_SCANING, "扫描未结束");
				return;
			}
			mScanFileListener = _ScanFileListener;
			isSacning = true;
			// The lists are replaced rather than cleared, so this scan does not alter the lists an
			// earlier onFinish handed out.
			audioFileDatas = new ArrayList<>();
			vedioFileDatas = new ArrayList<>();
			mScanFileListener.onStart();
			audioSuffixs = _audioSuffixs;
			videoSuffixs = _videoSuffixs;
			mThread = new Thread() {

				@Override
				public void run() {
					super.run();
					isSacning = true;
					getFiles("/");
					
					// Sending the message only after getFiles returns means both lists are
					// complete when onFinish reads them on the handler's thread.
					mHandler.sendEmptyMessage(0);
				}

			};
			mThread.start();

		}

	}

	 private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			isSacning = false;
			mScanFileListener.onFinish(audioFileDatas, vedioFileDatas);
		};
	 };

	/**
	 * Each folder is listed three times: once for audio names, once for video names and once for
	 * subfolders. A name that matches both suffix sets goes into both lists. With null or empty
	 * suffix arrays, a filter accepts every entry, including directories.
	 */
	private void getFiles(String pathDir) {

		File dir = new File(pathDir);
		
		File files[] = dir.listFiles(new ScanAudioFileFilter());
		if (files != null && files.length > 0) {
			audioFileDatas.addAll(Arrays.asList(files));
		}
		
		File vedios[] = dir.listFiles(new ScanVedioFileFilter());
		if (vedios != null && vedios.length > 0) {
			vedioFileDatas.addAll(Arrays.asList(vedios));
		}

		File [] dirs = dir.listFiles(new ScanDirFilter());
		if (dirs != null && dirs.length > 0) {
			for (int j = 0; j < dirs.length; j++) {
				if (!pointsToAncestor(dirs[j])) {
					getFiles(dirs[j].getPath());
				}
			}
		}

	}

	/**
	 * A link back to the folder it lies in, or to one above it, would make the scan endless.
	 */
	private boolean pointsToAncestor(File dir) {
		try {
			File target = dir.getCanonicalFile();
			// Walks up from the canonical parent. For example, /a/b/loop resolving to /a matches
			// on the way up, so the method returns true and the folder is not entered.
			for (File f = dir.getParentFile().getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(target)) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			// A folder whose canonical path cannot be resolved is skipped, as if it were a loop.
			return true;
		}
	}
	
	

	class ScanAudioFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			boolean result = true;
			// The suffix test is case-sensitive: with ".mp3", "song.mp3" matches but "song.MP3"
			// does not.
			if (audioSuffixs != null && audioSuffixs.length > 0) {
				for (int i = 0; i < audioSuffixs.length; i++) {
					if (filename.endsWith(audioSuffixs[i])) {
						CarNetLog.i(filename);
						return result;
					}
				}
			}else{
				return result;
			}
			return false;
		}

	}
	
	class ScanVedioFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			boolean result = true;
			if (videoSuffixs != null && videoSuffixs.length > 0) {
				for (int i = 0; i < videoSuffixs.length; i++) {
					if (filename.endsWith(videoSuffixs[i])) {
						CarNetLog.i(filename);
						return result;
					}
				}
			}else{
				return result;
			}
			return false;
		}

	}
	
	class ScanDirFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			File file = new File(dir, filename);
			// Rejects any path containing "/.", so a folder such as /sdcard/.cache and everything
			// under it is never scanned.
			if (file.isDirectory() && file.getPath().indexOf("/.")==-1) {
				return true;
			}

			return false;
		}

	}
 
	

	/**
	 * onStart and onFail run on the thread that calls scanStart, and onFinish runs on mHandler's
	 * thread.
	 */
	public interface ScanFileListener {

		public void onStart();

		public void onFinish(List<File> audios , List<File> videos);

		public void onFail(int failcode, String errorMsg);

	}

}
