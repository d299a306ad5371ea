/*
 * Queues file downloads on a fixed pool of three threads, each running a DownloadTask that starts
 * an xUtils HttpUtils download and passes its callbacks to an OnDownloadListener. addDownloadQueue
 * checks the URL and save path, reports waiting, then submits the task and returns it so the
 * caller can stop it later. A task's run holds its pool thread by polling until a success, cancel
 * or failure callback clears flag, so at most three downloads run at once and later tasks wait in
 * the pool queue. stopDownload acts differently before and after run has begun.
 */
package com.quarero.carnet.common.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载工具类
 * 
 */
public class CarNetDownloadManager {

	private static final Object syncObj = new Object();
	private static CarNetDownloadManager mInstance = null;

	/**
	 * Pool size; a fourth submitted task waits until one of the three running tasks returns from
	 * run.
	 */
	final int MAX_THREADPOOL = 3;
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_THREADPOOL);

	public interface OnDownloadListener {
		void start();
		void downloading(long total,long current);
		void stop();

		// 这是downLoadTask队列中 等待执行
		void waiting();
		void complete(File file);
		/**
		 * Also called by addDownloadQueue with a fixed message when the URL or save path is empty,
		 * before any task exists.
		 */
		void error(String reasonphrase);
	}

	public CarNetDownloadManager() {
	}

	public static CarNetDownloadManager getInstance() {
		if (mInstance == null) {
			synchronized (syncObj) {
				mInstance = new CarNetDownloadManager();
			}
			return mInstance;
		} else {
			return mInstance;
		}
	}

	/**
	 * 添加DownloadTask到线程池，
	 * 
	 * @param mDownloadUrl
	 *            下载路径
	 * @param mSavePath
	 *            文件保存路径
	 * @return DownloadTask 实例
	 */
	public DownloadTask addDownloadQueue(final String mDownloadUrl, final String mSavePath,
			OnDownloadListener downloadListener) {
		synchronized (this) {

			// An empty or null URL or path makes the listener get error and the method return
			// null; nothing is queued.
			if (TextUtils.isEmpty(mDownloadUrl)) {
				if (downloadListener != null) {
					downloadListener.error("下载地址不能为空");
				}
				return null;
			}
			if (TextUtils.isEmpty(mSavePath)) {
				if (downloadListener != null) {
					downloadListener.error("文件保存目录不能为空");
				}
				return null;
			}

			// waiting is reported on the caller's thread before submission, so it always comes
			// before start.
			if (downloadListener != null) {
				downloadListener.waiting();
			}
			DownloadTask dnsTask = new DownloadTask(mDownloadUrl, mSavePath, downloadListener);
			mExecutorService.submit(dnsTask);

			return dnsTask;
		}

	}

	public class DownloadTask implements Runnable {

		String mDownloadUrl = "";
		String mSavePath = "";
		String mSuffix = "";
		/**
		 * Keeps run polling; each terminal callback (success, cancel, failure) clears it.
		 */
		boolean flag = true;
		HttpUtils http;
		HttpHandler mHttpHandler;
		OnDownloadListener mOnDownloadListener;

		/**
		 * 取消任务
		 */
		boolean isRunning = false;
		/**
		 * Set by stopDownload while the task still waits in the pool queue; run then returns at
		 * once and no download starts.
		 */
		boolean isInterrupt = false;

		public DownloadTask(String downloadUrl, String savePath,
				OnDownloadListener onDownloadListener) {
			mDownloadUrl = downloadUrl;
			mSavePath = savePath;
			mOnDownloadListener = onDownloadListener;
			http = new HttpUtils();

			flag = true;
		}

		/**
		 * Once run has begun, cancels the HTTP handler and leaves the stop callback to
		 * onCancelled; before that, marks the task so run exits and reports stop directly.
		 */
		public void stopDownload() {
			if (isRunning) {
				if (mHttpHandler != null) {
					mHttpHandler.cancel();
				}
			} else {
				isInterrupt = true;
				if (mOnDownloadListener != null) {
					mOnDownloadListener.stop();
				}
			}
		}

		@Override
		public void run() {
			isRunning = true;
			if (isInterrupt) {
				return;
			}
			// The returned handler is what stopDownload cancels; the callbacks below arrive later,
			// so run waits in the loop after this call.
			mHttpHandler = http.download(mDownloadUrl, mSavePath, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							if (mOnDownloadListener != null) {
								mOnDownloadListener.start();
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							if (mOnDownloadListener != null) {
								mOnDownloadListener.downloading(total, current);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							// Passes the downloaded File taken from the response's result.
							flag = false;
							if (mOnDownloadListener != null) {
								mOnDownloadListener.complete(arg0.result);
							}
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
							flag = false;
							if (mOnDownloadListener != null) {
								mOnDownloadListener.stop();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							flag = false;
							if (mOnDownloadListener != null) {
								mOnDownloadListener.error(arg1);
							}
						}

					});
			// Keeps this pool thread busy until a terminal callback, checking every 500 ms; a
			// download that ends at 1.2 s lets run return at about 1.5 s.
			while (flag) {
				SystemClock.sleep(500L);
			}
		}

	}

}
