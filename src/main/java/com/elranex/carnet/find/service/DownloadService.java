/*
 * Downloads upgrade packages in the background, one worker thread per start request, and shows
 * progress in a custom notification. onStartCommand builds the notification and starts a MyThread,
 * stored in the static threads map under its download URL. The thread streams the response into a
 * .tmp file and posts Holder snapshots through sendMsg to the handler. The handler updates the
 * notification, and at the end either renames the file to .apk and installs it or deletes it, then
 * broadcasts finish or cancel. Cancellation runs the other way: stateReceiver sets the thread's
 * cancel flag, which the thread checks after each read.
 */
package com.elranex.carnet.find.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PackageUtils;
import com.elranex.carnet.ActivityMain;
import com.elranex.carnet.R;
import com.elranex.carnet.find.model.UpgradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service{

	/**
	 * Obtained in onCreate; the handler and stateReceiver use it to post and cancel notifications
	 * keyed by notifyId.
	 */
	private NotificationManager notificationMrg;  

	/**
	 * Running downloads keyed by download URL. A second start for the same URL replaces the
	 * earlier entry, so the handler and receiver then reach only the newer thread.
	 */
	public static Map<String, MyThread> threads = new HashMap<String, DownloadService.MyThread>();
	
	/**
	 * REDELIVER is sent from onStartCommand when a start is redelivered. CANCEL and FINISH are
	 * sent by the handler and are also received by stateReceiver.
	 */
	public static final String ACTION_DOWNLOAD_START = "com.quarero.carnet.action.download.start";
	public static final String ACTION_DOWNLOAD_REDELIVER = "com.quarero.carnet.action.download.redeliver";
	public static final String ACTION_DOWNLOAD_CANCEL = "com.quarero.carnet.action.download.cancel";
	public static final String ACTION_DOWNLOAD_FINISH = "com.quarero.carnet.action.download.finish";



	@Override
	public void onCreate() {
		super.onCreate();
		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Registered for the service's lifetime and unregistered in onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_DOWNLOAD_CANCEL); 
		mFilter.addAction(ACTION_DOWNLOAD_FINISH); 
		registerReceiver(stateReceiver,mFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		super.onStartCommand(intent, flags, startId);
		// The intent must carry an UpgradeInfo extra. startId is stored in it so the handler can
		// later call stopSelf with this start's id.
		UpgradeInfo info = (UpgradeInfo)intent.getSerializableExtra("UpgradeInfo");
		info.setId(startId);
		// Caller-supplied notification id, -1 when absent. It is reused as the PendingIntent
		// request code and in every broadcast for this download.
		int notifyId = intent.getIntExtra("id", -1);
		// Because onStartCommand returns START_REDELIVER_INTENT, a killed process gets the same
		// intent back with this flag. Listeners are told before a new thread restarts the download
		// and overwrites the .tmp file.
		if(flags == Service.START_FLAG_REDELIVERY)
		{
			Intent mIntent = new Intent().setAction(ACTION_DOWNLOAD_REDELIVER);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UpgradeInfo", info);
			mIntent.putExtras(bundle);
			mIntent.putExtra("id", notifyId);
			sendBroadcast(mIntent);
		}
		
		
        Intent notificationIntent = new Intent(getApplicationContext(), ActivityMain.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("url", info.getDownloadUrl());
        notificationIntent.putExtra("id", notifyId);
        // Using notifyId as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
        // download and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(R.drawable.ic_launcher, "开始下载："+info.getAppName(), System.currentTimeMillis());  
        RemoteViews contentView1 = new RemoteViews(getPackageName(), R.layout.notification_version);
        contentView1.setTextViewText(R.id.n_title, info.getAppName());
        contentView1.setTextViewText(R.id.n_text,"0% ");
        contentView1.setProgressBar(R.id.n_progress, 100, 0, false);

        notification.contentView = contentView1;
        notification.contentIntent = contentIntent;

		// The handler swaps the updated notification back into this thread on each progress
		// message.
		MyThread thread = new MyThread(notification,notifyId,info);
		threads.put(info.getDownloadUrl(), thread);
		CarNetLog.d("[Dev]DownloadService:准备下载:"+info.getAppName());
		thread.start();
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);

	}

	
	/**
	 * Created without a Looper, so it runs on the thread that builds the service. The worker
	 * reaches it only through sendMsg, so notification and map changes happen on this thread, not
	 * the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Holder holder = (Holder)msg.obj;
			UpgradeInfo info = holder.info;
			// If the handling thread is interrupted, the message is dropped.
			if (Thread.currentThread().isInterrupted()) {  
			}else{
				if(msg.what ==1){
					// A progress of 99 or more removes the notification instead of updating it;
					// for example, 9,950,000 of 10,000,000 bytes gives 99. Updates apply only
					// while the URL is still in threads.
					if(holder.percent >=99){
						notificationMrg.cancel(holder.notifyId);
					}else{
						if(threads.containsKey(info.getDownloadUrl()))
						{
							MyThread thread = threads.get(info.getDownloadUrl());
							holder.notify = thread.notification;
							holder.notify = displayNotificationMessage(holder.notify, holder);
							thread.notification = holder.notify;
							threads.put(info.getDownloadUrl(), thread);
						}
					}
				}
				else if(msg.what == 2){
					// cancel tells whether the loop ended because the cancel flag was set rather
					// than at end of stream.
					if(!holder.cancel){
						CarNetLog.d("[Dev]DownloadService:下载完成:"+info.getAppName());
						// The worker wrote to appName.tmp. Renaming it to .apk before installing
						// means a partial download never carries the .apk name.
						String path = ConfigBase.getUpgradePath()+ info.getAppName()+".tmp";
						File fileOld = new File(path);
						String newUrl =ConfigBase.getUpgradePath()+ info.getAppName()+".apk";
						File newFile = new File(newUrl);
						fileOld.renameTo(newFile);
						PackageUtils.installNormal(getApplicationContext(), newUrl);
						Intent mIntent = new Intent().setAction(ACTION_DOWNLOAD_FINISH);
						Bundle bundle = new Bundle();
						bundle.putSerializable("UpgradeInfo", info);
						mIntent.putExtras(bundle);
						mIntent.putExtra("id", holder.notifyId);
						sendBroadcast(mIntent);

					}else{
						CarNetLog.d("[Dev]DownloadService:下载取消:"+info.getAppName());
						Intent mIntent = new Intent().setAction(ACTION_DOWNLOAD_CANCEL);
						Bundle bundle = new Bundle();
						bundle.putSerializable("UpgradeInfo", info);
						mIntent.putExtras(bundle);
						mIntent.putExtra("id", holder.notifyId);
						sendBroadcast(mIntent);
						threads.remove(info.getDownloadUrl());
						String path = ConfigBase.getUpgradePath()+info.getAppName()+".tmp";
						FileUtils.delFile(path);
					}
					
					// stopSelf(startId) stops the service only if this is the most recent start,
					// so a download started later keeps it running.
					stopSelf((int) info.getId());
				}
				else if(msg.what ==-1){
					CarNetLog.d("[Dev]DownloadService:网络异常:"+info.getAppName()+holder.error);
					Toast.makeText(getApplicationContext(), "网络不给力，"+info.getAppName()+"下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					Intent mIntent = new Intent().setAction(ACTION_DOWNLOAD_CANCEL);
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeInfo", info);
					mIntent.putExtras(bundle);
					mIntent.putExtra("id", holder.notifyId);
					sendBroadcast(mIntent);
					stopSelf((int) info.getId());
					threads.remove(info.getDownloadUrl());
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Worker for one download. cancel is written by stateReceiver on the handler's thread and
	 * polled here after every read.
	 */
	public class MyThread extends Thread
	{
		private int notifyId;
		private boolean cancel;
		private Notification notification;
		private UpgradeInfo info;

		public MyThread(Notification notification,int notifyId,UpgradeInfo info){
			super();
			this.notification = notification;
			this.notifyId = notifyId;
			this.info = info;
			cancel = false;
		}

		/**
		 * Streams the GET response into the .tmp file in chunks of up to 1024 bytes. It ends by
		 * posting one what 2 message if the loop finishes or one what -1 message if an exception
		 * is thrown.
		 */
		public void run(){
			HttpClient httpClient=new DefaultHttpClient();  //获取http请求对象  
			HttpGet localHttpGet=new HttpGet(info.getDownloadUrl());  //创建get请求对象  
			try 
			{  
				HttpResponse localHttpResponse=httpClient.execute(localHttpGet);  //执行请求 
				// Non-200 responses become an IOException, so they take the same failure path as
				// network errors.
				if (localHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException(localHttpResponse.getStatusLine().toString());
				}

				HttpEntity localHttpEntity=localHttpResponse.getEntity();  //获取相应对象 

				long length = localHttpEntity.getContentLength();

				InputStream content = localHttpEntity.getContent();
				FileOutputStream fos = null;
				long count = 0;
				String path = ConfigBase.getUpgradePath()+info.getAppName()+".tmp";
				if (content != null) 
				{  

					File file = new File(path);  
					
					fos = new FileOutputStream(file);
					double nextProgressMark = 0;
					int percent;

					byte[] buf = new byte[1024];  
					int bytesRead = -1;
					while(true)
					{
						bytesRead = content.read(buf);
						if(bytesRead == -1) break;
						// The flag is checked after the read, so a cancelled download drops that
						// chunk and leaves the loop with the flag still set, which the final
						// sendMsg reports as a cancel.
						if(isCancel())  break;

						fos.write(buf, 0, bytesRead);  

						count += bytesRead;
						// report progress roughly every 5%
						if((float)count/length>=nextProgressMark){
							Log.i("TAG", "读取字节循环中的count"+(float)count/length);
							nextProgressMark = nextProgressMark+0.05;
							percent = (int)((count*100)/length);
							sendMsg(1,percent,notification,notifyId,false,"",count,length,info);
						}

					}
				}
				// Passes the full length as the current size whatever the loop reached; for what 2
				// the handler reads only cancel, info and notifyId.
				sendMsg(2,100,notification,notifyId,isCancel(),"",length,length,info);
				if (fos != null) {  
					fos.flush();  
					fos.close();  
				}  
			} catch (Exception e) 
			{  
				
				// Failure is flagged as a cancel, with the exception message as the error for
				// logging.
				sendMsg(-1,0,notification,notifyId,true,e.getMessage(),0,0,info);
			}  
		}

		public String geturlfilename(String url)  
		{  
			int lastIndex = url.lastIndexOf("/") + 1;  
			String filename = url.substring(lastIndex, url.length()).toLowerCase();
			return filename;  
		}  

		public boolean isCancel() {
			return cancel;
		}

		public void setCancel(boolean cancel) {
			this.cancel = cancel;
		}
	}

	/**
	 * Edits the existing RemoteViews in place and reposts under the same id, so the system
	 * replaces the visible notification. The size line shows current and total bytes in
	 * human-readable units.
	 */
	private Notification displayNotificationMessage(Notification notify,Holder holder){
		notify.contentIntent = receiveMsmIntent(holder.notifyId,holder.info.getDownloadUrl());
		RemoteViews contentView = notify.contentView;
		contentView.setTextViewText(R.id.n_title, holder.info.getAppName());
		contentView.setTextViewText(R.id.n_text,holder.percent+"% ");
		contentView.setProgressBar(R.id.n_progress, 100, holder.percent, false);
		String contentSize=Formatter.formatFileSize(this, holder.curSize)+"/"+Formatter.formatFileSize(this, holder.fileSize);  
        contentView.setTextViewText(R.id.n_size,contentSize);
		notify.contentView = contentView;
		notificationMrg.notify(holder.notifyId, notify);
		return notify;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Each message gets its own Holder built from these arguments. arg1 is set to 0 and the
	 * handler does not read it.
	 */
	private void sendMsg(int what,int percent,Notification notification,int notifyId,boolean cancel,String error,long curSize,long fileSize,UpgradeInfo info){
		Message msg = new Message();        
		msg.what = what;
		msg.arg1 = 0;
		Holder holder = new Holder();
		holder.percent = percent;
		holder.notify = notification;
		holder.notifyId = notifyId;
		holder.cancel = cancel;
		holder.error = error;
		holder.curSize = curSize;
		holder.fileSize = fileSize;
		holder.info = info;
		msg.obj = holder;
		handler.sendMessage(msg);
	}

	

	/**
	 * Both branches clear the notification for the broadcast id and set cancel on the URL's thread
	 * if it is still registered. For FINISH the worker has already left its loop, so the flag
	 * changes nothing. The receiver also gets the CANCEL broadcasts the handler sends; by then the
	 * handler has removed the map entry.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(ACTION_DOWNLOAD_CANCEL)) {
				CarNetLog.d("[Dev]DownloadService:stateReceiverACTION_DOWNLOAD_CANCEL");
				UpgradeInfo info = (UpgradeInfo)intent.getSerializableExtra("UpgradeInfo");
				int id = intent.getIntExtra("id", -1);
				notificationMrg.cancel(id);
				if(threads.containsKey(info.getDownloadUrl())){
					MyThread onethread=threads.get(info.getDownloadUrl());
					onethread.setCancel(true);
				}
			}else if(action.equals(ACTION_DOWNLOAD_FINISH)) {
				CarNetLog.d("[Dev]DownloadService:stateReceiverACTION_DOWNLOAD_FINISH");
				UpgradeInfo info = (UpgradeInfo)intent.getSerializableExtra("UpgradeInfo");
				int id = intent.getIntExtra("id", -1);
				notificationMrg.cancel(id);
				if(threads.containsKey(info.getDownloadUrl())){
					MyThread onethread=threads.get(info.getDownloadUrl());
					onethread.setCancel(true);
				}
			}
		}
	};

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context.
	 */
	public void installApk(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		startActivity(intent); 
	}

	/**
	 * Built the same way as the contentIntent in onStartCommand. Request code id plus
	 * FLAG_UPDATE_CURRENT reuses and refreshes that PendingIntent.
	 */
	private PendingIntent receiveMsmIntent(int id, String url) {
        Intent notificationIntent = new Intent(getApplicationContext(), ActivityMain.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("url", url);
        notificationIntent.putExtra("id", id);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }
	
	/**
	 * Snapshot passed from the worker to the handler as msg.obj. curSize and fileSize are byte
	 * counts used for the size text.
	 */
	public class Holder {
		int percent;
		Notification notify;
		int notifyId;
		boolean cancel;
		String error;
		long curSize;
		long fileSize;
		UpgradeInfo info;
	}
}
