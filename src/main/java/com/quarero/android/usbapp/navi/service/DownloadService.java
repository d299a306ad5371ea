/*
 * Runs map downloads as an unbound Android service. It is driven by intents that carry a
 * DownloadModel under "model" and a command under "actionId". Actions 1 to 3 start, pause or
 * delete a resource download through CarNetDownloadManager tasks, which are tracked in a
 * SparseArray keyed by the numeric resource id. Actions 5 to 7 do the same for base data through
 * one HttpUtils handler. Each state change is written to DownloadDao and announced with a
 * broadcast that carries the model, so receivers can refresh progress. Base data files download
 * one after another: each success unzips the file and queries BaseDataDao again, until none is
 * left and dm gets the status that complete() also writes.
 */
package com.quarero.android.usbapp.navi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quarero.android.usbapp.navi.db.BaseDataDao;
import com.quarero.android.usbapp.navi.db.DownloadDao;
import com.quarero.android.usbapp.navi.db.model.BaseDataModel;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;
import com.quarero.android.usbapp.navi.manager.CarNetDownloadManager;
import com.quarero.carnet.common.util.CarNetLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DownloadService extends Service {
	/**
	 * Active resource tasks keyed by resId parsed as an int. Entries are removed on complete,
	 * pause or delete.
	 */
	private SparseArray<CarNetDownloadManager.DownloadTask> tasks = new SparseArray<CarNetDownloadManager.DownloadTask>();
    DownloadDao mDownloadDao;
    BaseDataDao mBaseDataDao;
    
    HttpUtils http;
    /**
     * Holds only the latest base data request. Each start overwrites it, so pause, delete and
     * onDestroy cancel just that one.
     */
    HttpHandler mHttpHandler;
    
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it is driven only through start
		// intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        mDownloadDao = new DownloadDao(this);
        mBaseDataDao = new BaseDataDao(this);
        http=new HttpUtils();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CarNetLog.i("downloadServce ondestory");
		// Stops every tracked resource task and cancels the base data request when the service is
		// destroyed.
		for(int i = 0 ; i < tasks.size();i++){
			int key = tasks.keyAt(i);
			CarNetDownloadManager.DownloadTask task = tasks.get(key);
			task.stopDownload();
		}
		if(mHttpHandler!=null){
			mHttpHandler.cancel(true);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all actions and returns 0. Otherwise the value from super is
		// returned.
		if(intent != null){
			DownloadModel dm = (DownloadModel) intent.getSerializableExtra("model");
			// actionId defaults to 0 when it is missing. 0, 4 and values above 7 match no case and
			// do nothing.
			int actionId = intent.getIntExtra("actionId", 0);
			switch(actionId){
			case 1:
				startDownload(dm);
				break;
			case 2:
				this.pauseDownload(dm);
				break;
			case 3:
				this.deleteDownload(dm);
				break;
		    case 5:
			startBaseDataDownload(dm);
				break;
			case 6:
			pauseBaseData(dm);
				break;
			case 7:
			deleteBaseData(dm);
				break;
			}
			return super.onStartCommand(intent, flags, startId);
		}
		return 0;
	}

	  /**
	   * With no pending base data model, marks dm done (status 5, type 2), saves it and
	   * broadcasts. Otherwise it downloads that model's url to its save path, and the callbacks
	   * below mirror progress and outcome onto both the base data row and dm.
	   */
	  private synchronized void startBaseDataDownload(final DownloadModel dm) {
		    BaseDataModel model = mBaseDataDao.getDownloadModel();
		    if (model == null) {
		      dm.setStatus(5);
		      dm.setStatusType(2);
		      mDownloadDao.updateDM(dm);
		      Intent intent = new Intent();
		      intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		      intent.putExtra("model", dm);
		      sendBroadcast(intent);
		      return;
		    }
		    CarNetLog.i(model.getName());
			// A final copy so the anonymous callback updates the same base data row.
			final BaseDataModel model1 = model;

		    mHttpHandler = http.download(model.getUrl(), 
		        model.getSavePath(), 
		        true,
		        true,
		        new RequestCallBack<File>() {

		          @Override
		          public void onStart() {
		            super.onStart();
		            // statusType 1 with status 1 marks dm as running.
		            dm.setStatusType(1);
		            dm.setStatus(1);
		            mDownloadDao.updateStatus(dm);
		            Log.e("carnet", "start : " + dm.getName());
		            Intent intent = new Intent();
		            intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		            intent.putExtra("model", dm);
		            sendBroadcast(intent);
		          }

		          @Override
		          public void onLoading(long total, long current, boolean isUploading) {
		            super.onLoading(total, current, isUploading);
					model1.setTotalSize((int)total);
					model1.setDownloadSize((int)current);
					model1.setDownloadStatus(1);
					mBaseDataDao.update(model1);
		            dm.setStatus(1);
		            // dm's progress comes from mBaseDataDao.getCurrentSize() rather than from this
		            // callback's current value.
		            dm.setDownloadsize(mBaseDataDao.getCurrentSize());
		            mDownloadDao.updateProgress(dm);
		            Intent intent = new Intent();
		            intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		            intent.putExtra("model", dm);
		            sendBroadcast(intent);
		          }

		          @Override
		          public void onSuccess(ResponseInfo<File> responseInfo) {
		            // Marks the base data row as finished (2) before unzipping, so a failed unzip
		            // then overwrites it with 3 through onFailure.
		            model1.setDownloadStatus(2);
		            mBaseDataDao.update(model1);
		            File file = responseInfo.result;
		            String name = file.getName();
		            // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
		            // whole name is compared.
		            String suffix = name.substring(name.lastIndexOf(".") + 1);
		            CarNetLog.i("下载完成 : " + name);
		            if ("zip".equalsIgnoreCase(suffix)) {
		              String path = file.getPath();
		              // Removes every ".zip" in the path. For example, /data/maps/roads.zip unzips
		              // into /data/maps/roads.
		              path = path.replace(".zip", "");
		              try {
		                // Unzip errors mark the file failed and stop the chain, though a bad
		                // archive can leave a partly extracted folder.
		                unZipFiles(file, path);
		              } catch (ZipException e) {
		                e.printStackTrace();
		                onFailure(null, e.getMessage());
		                return;
		              } catch (IOException e) {
		                e.printStackTrace();
		                onFailure(null, e.getMessage());
		                return;
		              }
		            }
		            // Continue with the next pending base data file
		            startBaseDataDownload(dm);
		          }

		          @Override
		          public void onFailure(HttpException error, String msg) {
		            // Status 3 marks the base data row as failed. dm goes to the paused state
		            // (type 1, status 2) that pauseBaseData also writes, and the chain of base
		            // data downloads stops here.
		            model1.setDownloadStatus(3);
		            mBaseDataDao.update(model1);
		            dm.setStatusType(1);
		            dm.setStatus(2);
		            CarNetLog.i("stop : " + dm.getName());
		            mDownloadDao.updateDM(dm);
		            Intent intent = new Intent();
		            intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		            intent.putExtra("model", dm);
		            sendBroadcast(intent);
		          }
		        });

		  }  
	  
	  /**
	   * Cancels the current request if there is one, then records and broadcasts the paused state
	   * itself.
	   */
	  private synchronized void pauseBaseData(DownloadModel dm) {
		        if(mHttpHandler!=null){
		        	mHttpHandler.cancel(true);
		        }
		        dm.setStatusType(1);
		        dm.setStatus(2);
		        mDownloadDao.updateDM(dm);
		        Intent intent = new Intent();
		        intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		        intent.putExtra("model", dm);
		        sendBroadcast(intent);
	  }
	  /**
	   * Cancels the request and removes dm's row. The broadcast still carries dm so that receivers
	   * can drop it.
	   */
	  private synchronized void deleteBaseData(DownloadModel dm) {
		        if(mHttpHandler!=null){
			        mHttpHandler.cancel(true);
		        }
		        mDownloadDao.deleteDM(dm);
		        Intent intent = new Intent();
		        intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		        intent.putExtra("model", dm);
		        sendBroadcast(intent);
	  }

	  /**
	   * Queues dm's url and path with the download manager and maps listener events to dm
	   * statuses: waiting sets 3, start and downloading set 1, stop and error set 2 with type 1,
	   * and complete sets 5 with type 2.
	   */
	  private synchronized void startDownload(final DownloadModel dm) {
	      CarNetDownloadManager.DownloadTask task = CarNetDownloadManager.getInstance().addDownloadQueue(dm.getUrl(), dm.getPath(), new CarNetDownloadManager.OnDownloadListener() {
				
				@Override
				public void waiting() {
					dm.setStatus(3);
					mDownloadDao.updateStatus(dm);
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					sendBroadcast(intent);
				}
				
				@Override
				public void stop() {
					dm.setStatusType(1);
					dm.setStatus(2);
					Log.e("carnet", "stop : " + dm.getName());
					mDownloadDao.updateDM(dm);
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					sendBroadcast(intent);
					
				}
				
				@Override
				public void start() {
					dm.setStatus(1);
					mDownloadDao.updateDM(dm);
					Log.e("carnet", "start : " + dm.getName());
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					sendBroadcast(intent);
				}
				
				@Override
				public void error(String msg) {
					Log.e("carnet", msg); 
					dm.setStatusType(1);
					dm.setStatus(2);
					Log.e("carnet", "stop : " + dm.getName());
					mDownloadDao.updateDM(dm);
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					sendBroadcast(intent);
				}
				
				@Override
				public void downloading(long totalSize, long downloadedSize) {
					Log.e("carnet", "downloading : " + dm.getName());
					dm.setStatus(1);
					// Sizes are narrowed to int before they are stored on dm.
					dm.setSize((int)totalSize);
					dm.setDownloadsize((int) downloadedSize);
					mDownloadDao.updateProgress(dm);
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					sendBroadcast(intent);
				}
				
				@Override
				public void complete(File file) {
					Log.e("carnet", "complete");
					dm.setStatus(5);
					dm.setStatusType(2);
					mDownloadDao.updateDM(dm);
					Intent intent = new Intent();
					intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
					intent.putExtra("model", dm);
					// The extra "type" 1 is sent only on the completion broadcast, so receivers
					// can tell it apart from progress updates.
					intent.putExtra("type", 1);
					sendBroadcast(intent);
					// getResId must parse as an int here and in startDownload, pauseDownload and
					// deleteDownload, or NumberFormatException is thrown.
					int resId = Integer.parseInt(dm.getResId());
					CarNetDownloadManager.DownloadTask tmp = tasks.get(resId);
					if(tmp != null){
						tasks.remove(resId);
					}
				}
			});
	      // Keyed by resId. A later put with the same id replaces the stored task.
	      tasks.put(Integer.parseInt(dm.getResId()), task);
	  }
	  
	  /**
	   * Stops and removes the task if one is tracked, then records the paused state either way, so
	   * pausing an id with no task still updates its row.
	   */
	  private void pauseDownload(DownloadModel dm) {
		int resId = Integer.parseInt(dm.getResId());
		CarNetDownloadManager.DownloadTask task = tasks.get(resId);
		if(task != null){
			task.stopDownload();
			tasks.remove(resId);
		}

		dm.setStatusType(1);
		dm.setStatus(2);
		mDownloadDao.updateDM(dm);
		Intent intent = new Intent();
		intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		intent.putExtra("model", dm);
		sendBroadcast(intent);

	  }

	  /**
	   * Works like pauseDownload, but deletes dm's row instead of marking it paused.
	   */
	  private void deleteDownload(DownloadModel dm) {
		int resId = Integer.parseInt(dm.getResId());
		CarNetDownloadManager.DownloadTask task = tasks.get(resId);
		if(task != null){
			task.stopDownload();
			tasks.remove(resId);
		}
		mDownloadDao.deleteDM(dm);
		Intent intent = new Intent();
		intent.setAction("com.quarero.navi.ResfreshProgressBroadcastReceiver");
		intent.putExtra("model", dm);
		sendBroadcast(intent);
	  }
	  

	/**
	 * Extracts every entry under descDir, creating the folder first. The file loop creates missing
	 * parent folders, because FileOutputStream does not create them.
	 */
	public static void unZipFiles(File zipFile, String descDir)
			throws IOException {
		CarNetLog.i("开始解压:"+zipFile.getName());
		File pathFile = new File(descDir);
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		// The canonical target ends with a separator, so the prefix checks below cannot accept a
		// sibling such as /maps/roads2 for /maps/roads.
		String destPath = pathFile.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String zipEntryName = entry.getName();
			if(entry.isDirectory()){
				// Each '*' in an entry name becomes '/', so it is treated as a path separator.
				String outPath = (descDir + "/" + zipEntryName)
						.replaceAll("\\*", "/");
				File file = new File(outPath);
				// Skip entries that would land outside the target folder
				if (!file.getCanonicalPath().startsWith(destPath)) {
					continue;
				}
				if (!file.exists()) {
					file.mkdirs();
				}
				continue;
			}
			String outPath = (descDir + "/" + zipEntryName).replaceAll("\\*",
					"/");
			// The same containment check for files: an entry such as ../x resolves outside
			// destPath and is skipped.
			if (!new File(outPath).getCanonicalPath().startsWith(destPath)) {
				continue;
			}
			new File(outPath).getParentFile().mkdirs();
			InputStream in = zip.getInputStream(entry);
			System.out.println(outPath);

			OutputStream out = new FileOutputStream(outPath);
			byte[] buf1 = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
			while ((len = in.read(buf1)) > 0) {
				out.write(buf1, 0, len);
			}
			in.close();
			out.close();
		}
		zip.close();
		CarNetLog.i("解压完成:");
		return;
	}
}
