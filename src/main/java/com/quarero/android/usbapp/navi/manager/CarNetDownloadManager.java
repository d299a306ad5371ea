/*
 * Queues file downloads onto a single-thread executor, so only one download runs at a time, and
 * reports progress through OnDownloadListener. addDownloadQueue checks the URL and save path,
 * fires waiting(), wraps them in a DownloadTask and submits it. The task starts an asynchronous
 * xUtils download, then holds its pool thread by checking a flag every 500 ms until the success,
 * failure or cancel callback clears it. stopDownload cancels the live HTTP handler, or, for a task
 * still queued, marks it so that run() skips the download.
 */
package com.quarero.android.usbapp.navi.manager;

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
 * 下载管理器带线程管理
 * 
 */
public class CarNetDownloadManager {

	private static final Object syncObj = new Object();
	
	private ExecutorService mExecutorService;
	
	/**
	 * With one worker thread, queued tasks start in submission order, and each one starts only
	 * after the previous task's run() returns.
	 */
	final int MAX_THREADPOOL = 1;
	
	private static CarNetDownloadManager mInstance = null;
	
	public CarNetDownloadManager() {
		mExecutorService = Executors.newFixedThreadPool(MAX_THREADPOOL);
	}
	
	/**
	 * Returns the shared instance and builds it on the first call. The constructor also creates
	 * the executor.
	 */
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
	
	public DownloadTask addDownloadQueue(String downloadUrl,String savePath, OnDownloadListener l) {
		// Locking on this manager makes the checks, the waiting callback and the submit one step
		// for each caller.
		synchronized (this) {
			// A null or empty URL or save path reports error() and returns null without queuing
			// anything, so callers must check for null before keeping the task to stop it later.
			if (TextUtils.isEmpty(downloadUrl)) {
				if (l != null) {
					l.error("下载地址不能为空");
				}
				return null;
			}
			
			if (TextUtils.isEmpty(savePath)) {
				if (l != null) {
					l.error("文件保存目录不能为空");
				}
				return null;
			}
			
			if (l != null) {
				l.waiting();
			}
			DownloadTask task = new DownloadTask(downloadUrl, savePath, l);
			mExecutorService.submit(task);
			return task;
		}
	}
	
	/**
	 * 重要：处理下载回调，都会回接口
	 *
	 */
	public interface OnDownloadListener {
		/**
		 * The first argument is the total size and the second is the bytes received so far, passed
		 * straight through from the HTTP callback's onLoading.
		 */
		void downloading(long fileSize, long downloadedSize);
		void error(String message);///下载失败
		void complete(File file);///下载完成
		void start();///下载开始
		void waiting();///下载等待
		void stop();///下载停止
	}
	
	/**
	 * 下载任务管理,带停止下载
	 */
	@SuppressWarnings("unused")
	public class DownloadTask implements Runnable{
		String mDownloadUrl = "";///下载路径
		String mSavePath = "";///保存路径
		HttpUtils http;
		HttpHandler mHttpHandler;
		String mSuffix = "";///后缀名称
		OnDownloadListener mOnDownloadListener;
		/**
		 * While flag is true, run() keeps polling. The success, failure and cancel callbacks set
		 * it false, which frees the pool thread.
		 */
		boolean flag = true;
		boolean isRunning = false;
		boolean isInterrupt = false;
		
		public DownloadTask(String downloadUrl,String savePath, OnDownloadListener onDownloadListener){
			this.mDownloadUrl = downloadUrl;
			this.mSavePath = savePath;
			this.mOnDownloadListener = onDownloadListener;
			http = new HttpUtils();
			flag = true;
		}
		
		public void stopDownload(){
			
			// A running task cancels its HTTP handler, and the poll then ends through onCancelled.
			// A task not yet running is marked through isInterrupt, so run() returns at once. Both
			// paths call stop() immediately.
			if (isRunning) {
				if (mHttpHandler != null) {
					mHttpHandler.cancel();
				}
				
				if (mOnDownloadListener != null) {
					mOnDownloadListener.stop();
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
			// isRunning is set before isInterrupt is checked, so a stop that arrives after this
			// line takes the cancel path.
			isRunning = true;
			if (!isInterrupt) {
				// download() returns a handler at once, and the results arrive later on the
				// callbacks below.
				mHttpHandler = http.download(
						mDownloadUrl,
						mSavePath,
						true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
						true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								super.onStart();
								if (mOnDownloadListener != null) {
									mOnDownloadListener.start();
								}
							}
							
							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								flag = false;
								if (mOnDownloadListener != null) {
									mOnDownloadListener.complete(arg0.result);
								}
							}
							
							@Override
							public void onLoading(long total, long current,boolean isUploading) {
								super.onLoading(total, current, isUploading);
								
								if (mOnDownloadListener != null) {
									mOnDownloadListener.downloading(total, current);
								}
							}
							
							@Override
							public void onCancelled() {
								super.onCancelled();
								flag = false;
							}
							
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								flag = false;
								if (mOnDownloadListener != null) {
									mOnDownloadListener.error(arg1);
								}
							}
						});
				
				// Blocking here keeps the single pool thread busy with this task, so the next
				// queued download cannot start until this one ends. The finish is noticed up to
				// 500 ms late.
				while (flag) {
					SystemClock.sleep(500);
				}
			}
		}
	}
}
