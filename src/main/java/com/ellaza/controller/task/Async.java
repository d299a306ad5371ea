/*
 * Downloads one data item's archive over HTTP and resumes from the byte offset saved in
 * DownloadDB, writing into a ".mb" temporary file beside the final file. After each chunk it saves
 * the new offset to the database and the item, then posts a progress message. When the stream ends
 * with the expected total, it swaps the temporary file into place, keeping the previous copy as
 * ".old" until extraction is over. It then unzips the file if needed and records the outcome.
 * Callers must call setItem, setContext and setListener before execute, and pass the URL as the
 * first argument.
 */
package com.ellaza.controller.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ellaza.controller.data.DBDataItem;
import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.controller.utils.Constant;
import com.ellaza.controller.utils.Tools;
import com.ellaza.offlinednload.OfflineDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Async extends AsyncTask<String, Integer, String> {
	private Context context;
	private DownloadDB db;

	private OfflineDataListener listener;
	
	private DBDataItem item = null;
	
	private boolean paused = false;
	private boolean remove = false;
	private boolean finish = false;
	
	/**
	 * Bytes written so far, counting the resumed offset, so it can be compared directly with the
	 * full archive size held in length.
	 */
	private long curSize =0;
	private long length = 0;
	private long startPosition = 0;

	private String strUrl;
	private File outFile;


	
	/**
	 * Both handlers use the no-argument Handler constructor, so they bind to the looper of the
	 * thread that constructs this task. Messages posted from doInBackground are therefore
	 * delivered on that thread.
	 */
	private Handler mNormalHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listener.onOfflineDataEvent(1, 0, item.getInfo());
				break;
			case 2:
				listener.onOfflineDataEvent(2, 0, item.getInfo());
				break;
			case 3:
				listener.onOfflineDataEvent(3, 0, item.getInfo());	
				break;
			case 4:
				listener.onOfflineDataEvent(4, 0, item.getInfo());	
				break;
			// Progress events are dropped if a pause or removal was requested before the message
			// is delivered.
			case 10:
				if (!paused && !remove){
					listener.onOfflineDataEvent(10, 0, item.getInfo());		
				}
				break;
			}
		}
	};
	/**
	 * Each error code is reported to the listener as event 10, with the code as its second
	 * argument.
	 */
	private Handler mErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listener.onOfflineDataEvent(10, 1, item.getInfo());	
				break;
			case 3:
				listener.onOfflineDataEvent(10, 3, item.getInfo());	
				break;
			case 5:
				listener.onOfflineDataEvent(10, 5, item.getInfo());	
				break;
			}
		}
	};
	
	
	@Override
	protected String doInBackground(String... params) {
		System.out.println("=====================================doInBackground()");
		db = DownloadDB.getInstance(context);
		strUrl = params[0];
		
		//从已下载的位置继续下载
		startPosition = item.getDown_size();
		length = item.getZip_size();
		
		db.updateDownloadStatus(item.getDataid(), 1);
		item.setDown_status(1);
		mNormalHandler.sendEmptyMessage(1);
		//定义url链接
		HttpURLConnection nConnect = null;
		//获取url路径上的数据
		InputStream nIputStream = null;
		
		//随机读写文件类的对象
		RandomAccessFile raf = null;
		
		// The first six status values the code stores are: 1 running, 2 paused, 3 failed, 4 done,
		// 0 reset after removal.
		String path = Constant.APPPATH + "cn";
		
		String fileName = strUrl.substring(strUrl.lastIndexOf('/'));
		File file = new File(path + fileName);
		File downFile = new File(path + fileName + ".mb");//临时文件
		File oldFile = new File(path + fileName + ".old");//备份文件

		//先删除遗留的.old备份文件
		if(oldFile.exists()){
			oldFile.delete();
		}
		new File(path).mkdirs();
		try {
			//必须实例化一个url类
			URL nUrl = new URL(strUrl);
			//url连接，通过这个url获取
			nConnect = (HttpURLConnection)nUrl.openConnection();
			nConnect.setAllowUserInteraction(true);
			nConnect.setRequestMethod("GET");
			nConnect.setRequestProperty("User-Agent","NetFox");
			// Asks the server to start at the saved offset; for example, 5000 sends "bytes=5000-".
			// The seek below puts the write position at the same offset.
			nConnect.setRequestProperty("Range", "bytes=" + startPosition + "-");
			//获取流
			nIputStream = nConnect.getInputStream();
			//使用随机的形式在本地创建一个临时文件
			outFile = downFile;
			
			
			raf = new RandomAccessFile(outFile,"rw");
			
			//先移动到本地文件的某一个位置
			raf.seek(startPosition);
			//从流中取值
			byte buf[] = new byte[102400];
			//网络读取到的实际大小
			int nreadSize = 0;
			
			curSize = startPosition;
			// The flags are checked once per read of up to 102400 bytes, so pause() or remove()
			// takes effect only after the current read returns.
			while (!paused && !remove) {
				nreadSize = nIputStream.read(buf);
				System.out.println(nreadSize);
				//判断压缩文件是否下载完成
				if (nreadSize == -1) {
					finish = true;
					System.out.println("========================");
					System.out.println(curSize + "=" + item.getZip_size());
					break;
				}
				//开始向临时文件写数据
				raf.write(buf, 0, nreadSize);
				//记录长度
				curSize = curSize + nreadSize;
				//写数据库，记录断点
				db.updateDownloadSize(item.getDataid(), curSize);
				item.setDown_size(curSize);
				mNormalHandler.sendEmptyMessage(10);
			}
			//关流
			nIputStream.close();
			raf.close();
			nConnect.disconnect();
			// Success needs the stream to end and the total to match the stored size. For example,
			// resuming at 500000 with a 2000000 archive requires exactly 1500000 more bytes; any
			// other count reports error 1.
			if (finish && curSize == length){
				if(oldFile.exists()){
					oldFile.delete();
				}
				/**
				 * 重名命文件.old取新数据
				 */		
				if(file.exists()){
					// The old file is renamed rather than deleted, so a copy remains until
					// extraction has run.
					file.renameTo(oldFile);
				}
				
				downFile.renameTo(file);
				
				outFile = file;
				//解压缩文件，并删除备份
				
				DBDataItemAttr[] attrs = db.queryDataItemAttrByDataId(item.getDataid());
				//判断原文件是否存在如果存在则先删除为了解压缩
				boolean unzip = true;//默认解压成功
				// Extraction runs only when getUnzip() is 0, and the listed target files are
				// deleted first. A dir of "." extracts straight into APPPATH.
				if (item.getUnzip() == 0){
					for (DBDataItemAttr dbAttr : attrs) {
						String path2 = Constant.APPPATH + item.getDir() + "/"
								+ dbAttr.getFile();
						
						File file_remove = new File(path2);
						if (file_remove.exists()){
							file_remove.delete();
						}
					}
					//解压缩
					if(".".equals(item.getDir())){
						unzip = Tools.upZipFile(outFile, Constant.APPPATH, item, attrs);
					}else{
						unzip = Tools.upZipFile(outFile, Constant.APPPATH + item.getDir() +"/", item, attrs);
					}
				}
				
				item.setDown_size(curSize);
				db.updateDownloadSize(item.getDataid(), curSize);

				//解压缩是否成功
				if (unzip){
					item.setDown_status(4);
					db.updateDownloadStatus(item.getDataid(),4);
					mNormalHandler.sendEmptyMessage(10);
				}else{
					item.setDown_status(3);
					db.updateDownloadStatus(item.getDataid(),3);
					mErrorHandler.sendEmptyMessage(3);
				}

				/**
				 * 下载完成后删除old地图
				 */
				if (oldFile.exists()){
					oldFile.delete();
				}
			}else if (finish){
				item.setDown_status(3);
				db.updateDownloadStatus(item.getDataid(),3);
				mErrorHandler.sendEmptyMessage(1);
			}
			
			// The offset is already saved, so a later run resumes from where this one stopped.
			if (paused){
				db.updateDownloadStatus(item.getDataid(),2);
				item.setDown_status(2);
			}
			// Resets the stored size and status to zero, so the next run starts at byte 0.
			if (remove){
				//删除文件,修改状态
				DBDataItemAttr[] attrs = db.queryDataItemAttrByDataId(item.getDataid());
				Tools.removeFile(item, attrs);
				
				db.updateDownloadAllSizeAndStatus(item.getDataid(), 0L,0);
				item.setDown_size(0L);
				item.setDown_status(0);
			}
			
		} 
		catch (MalformedURLException e) {
			//传过来的url地址解析失败
			e.printStackTrace();
			item.setDown_status(3);
			db.updateDownloadStatus(item.getDataid(),3);
			
			mErrorHandler.sendEmptyMessage(5);
		}
		catch (IOException e) {
			//网络读写失败
			e.printStackTrace();
			System.out.println("\u7f51\u7edc\u8d85\u65f6");
			item.setDown_status(3);
			db.updateDownloadStatus(item.getDataid(),3);
			
			mErrorHandler.sendEmptyMessage(1);
		}
		finally{
			//finally中进行关流
			try{
				// The file and the connection are closed here only if the input stream was
				// obtained.
				if (nIputStream != null){
					nIputStream.close();
					if(raf != null){
						raf.close();
					}
			        //断开流
					if(nConnect != null){
						nConnect.disconnect();
					}
				}
			}catch (IOException e) {
				//关流失败
				e.printStackTrace();
			}
		}

		// The data id is handed to onPostExecute, which uses the item's id itself.
		return item.getDataid();
	}
	
 	public void pause(){
		System.out.println("==========pause()");
		paused = true;
	}
	
	/**
	 * Only clears the flags; it does not restart a loop that has already exited.
	 */
	public void continued(){
		System.out.println("==========continued()");
		paused = false;
		remove = false;
	}
	
	/**
	 * Deletes the item's files at once on the caller's thread, while the loop stops at its next
	 * check and then performs the same removal and database reset.
	 */
	public void remove(){
		System.out.println("==========remove()");
		remove = true;
		//删除文件等操作
		DBDataItemAttr[] attrs = DownloadDB.getInstance(context).queryDataItemAttrByDataId(item.getDataid());
		Tools.removeFile(item, attrs);
	}

	@Override
	protected void onCancelled() {
		System.out.println("==========coCancelled()");
		paused = true;
		super.onCancelled();
	}

	/**
	 * AsyncTask does not call this after cancellation, so in that case the mapTask entry is not
	 * removed here.
	 */
	@Override
	protected void onPostExecute(String result) {
		try{	
			System.out.println("==========onPostExecute()");
			if(Constant.mapTask.containsKey(item.getDataid()))
				Constant.mapTask.remove(item.getDataid());
		}catch(NumberFormatException e){
			e.printStackTrace();
		}		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public DBDataItem getItem() {
		return item;
	}

	public void setItem(DBDataItem item) {
		this.item = item;
	}

	public OfflineDataListener getListener() {
		return listener;
	}

	public void setListener(OfflineDataListener listener) {
		this.listener = listener;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
