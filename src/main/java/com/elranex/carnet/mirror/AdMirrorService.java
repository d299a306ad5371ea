/*
 * Keeps a local splash-ad file in step with the mirror server's ad data. When a mirror token is
 * already stored, start-up rewrites the file from the cached unexpired ads and then watches
 * network changes. Otherwise it waits for the profile-done broadcast before watching the network.
 * A network-up update starts one background pull, which posts the token and last update time,
 * stores the returned policies and ads in AdManager, and saves the newest update time. After a
 * pull that returned ads, the file is rebuilt, with each ad image downloaded through ImageLoader
 * and copied into the mirror image folder.
 */
package com.elranex.carnet.mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.FileUtils;
import com.quarero.carnet.common.util.PreferencesUtil;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.AdPolicy;
import com.elranex.carnet.adCenter.data.Advertise;
import com.elranex.carnet.mirror.ad.Ad;
import com.elranex.carnet.mirror.ad.AdImage;
import com.elranex.carnet.mirror.ad.Ads;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMirrorService {

	/**
	 * Sent by HttpMirrorGetProfile.parseResult after it stores the token; MsgReceiver below
	 * listens for it and then starts the network watch.
	 */
	public static final String MIRROR_GETPROFILEDONE_ACTION = "com.elranex.carnet.mirror.getprofiledone";
	private static final String TAG = AdMirrorService.class.getSimpleName();
	/**
	 * SQLite file handed to AdManager, which holds the pulled policies and ads that
	 * writeSplashJson reads back.
	 */
	private static final String DB_NAME = Environment.getExternalStorageDirectory().toString() + "/carnet/ad/ad_mirror.db";
	/** 镜像配置文件缓存路径 */
	private static final String MIRROR_SAVE_PATH = Environment.getExternalStorageDirectory().toString() + "/carnet/forward/";
	/**
	 * Holds local copies of ad images; the whole folder is deleted when no unexpired ads remain.
	 */
	private static final String MIRROR_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory().toString() + "/carnet/mirror/";
	//拉取镜像广告HTTP请求地址
	private static final String  HTTP_MIRROR_REQUEST_URL = HttpCommon.getActionUrl("heartbeat");
	private Context mContext;
	private MsgReceiver mMsgReceiver;
	private DisplayImageOptions options;
	private AdManager mAm;
	/**
	 * Set when a pull thread starts and cleared only by a -1 network update, so further 0 or 1
	 * updates start no new pull until the network is reported lost.
	 */
	private boolean bRequest = false;
	/**
	 * Counts finished image loads since the last writeSplashJson call; it is reset to 0 there.
	 */
	private int mCurNum = 0;
	private int mTotalNum = 0;
	/**
	 * Disc caching is needed because onLoadingComplete copies the image out of ImageLoader's disc
	 * cache.
	 */
	private void initImageLoaderOptions() {
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * Fields are built only on the first call, so a repeated start keeps the same AdManager and
	 * image options.
	 */
	public void onStartCommand(Context context, Intent intent, int flags, int startId) { 
		mContext = context;
		if ( options == null ) {
			initImageLoaderOptions();
		}
		if ( mAm == null ) {
			mAm = new AdManager(mContext,DB_NAME);
		}
		// Without a stored token the pull cannot send one, so this waits for the token broadcast;
		// with a token it first republishes the cached ads and then watches the network.
		if (  PreferencesUtil.getInstance(context).getString("mirror_token").equals("") ) {
			initReceiver();
		}
		else {
			writeSplashJson();
			startService(mContext);
		}
	}
	
	public void onDestroy() {
		stopService();
		// Unregisters only when a receiver was registered, which happens only on the no-token
		// path.
		if ( mMsgReceiver != null ) {
			mContext.unregisterReceiver(mMsgReceiver);
			mMsgReceiver = null;
		}
	}
	
	/** 
	 * 监听HttpMirrorGetProfile获取token完成的广播 之后开始拉取镜像广告信息
	 */
	private void initReceiver() { 
		// Prevents a second registration, which would make each broadcast start the service twice.
		if ( mMsgReceiver != null )
			return;
		mMsgReceiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MIRROR_GETPROFILEDONE_ACTION);
		mContext.registerReceiver(mMsgReceiver, filter);
	}
	/**
	 * 开始拉取 请求
	 */
	public void startService(Context context) {
		// A repeated start replaces the observer of the earlier one.
		stopService();
		NetworkStatusController.getInstance(mContext).addObserver(mNetworkObserver);
	}
	public void stopService() {
		NetworkStatusController.getInstance(mContext).deleteObserver(mNetworkObserver);
	}
	/**
	 * 监控网络变化 有变化就 进行获取是否有新的镜像的信息
	 */
	private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
		@Override
		public void update(int what) {
			// -1 only clears the request flag; 0 and 1 start a pull; any other value is ignored.
			switch (what) {
			case -1:
				StopRequest();
				break; 
			case 0:
			case 1:
				StartRequest();
				break;
			}

		}
	};
	private void StartRequest() { 
		// A pull already started (flag still set) makes this a no-op, so overlapping threads are
		// not created.
		if( !bRequest ){
			bRequest = true;
			Thread t = new Thread(new AdMirrorRunnable());
			t.start();
		}
	}
	private void StopRequest(){ 
		bRequest = false;
	}
	/**
	 * 收到获取配置完成的广播后开始拉取
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					MIRROR_GETPROFILEDONE_ACTION)){
				startService(mContext);
			}
		}
	}
	private class AdMirrorRunnable implements Runnable{ 
		@Override
		public void run() {			
			// The splash file is rebuilt only when the pull stored at least one message package.
			if( pullMessage() )
				writeSplashJson();
			
		}
		

		private boolean pullMessage() {
			Log.i(TAG,"xxxxxxxxxxxxxxxxxxxxxxxxxx ad mirror xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			boolean bRet = false;
			String url = HttpCommon.geMirrorUrl("heartbeat");
			HttpPost httpRequest = new HttpPost(url); 
			httpRequest.addHeader("Content-Type","application/json");
			try {
				String lastUpdateTime = PreferencesUtil.getInstance(mContext).getString(
						"lastMirrorUpdateTime");
				JSONObject params = new JSONObject();
				// On the first pull no time is stored, so the field is left out and only the token
				// is sent.
				if ( !lastUpdateTime.equals("") )
					params.put("lastUpdateTime", lastUpdateTime); 
				String token = PreferencesUtil.getInstance(mContext).getString(
						"mirror_token");
				params.put("token", token); 
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
				entity.setContentType("UTF-8");
				entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
				httpRequest.setEntity(entity); 
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpRequest);
				// The response body is decoded as GBK, regardless of the UTF-8 request body.
				String response = EntityUtils.toString(httpResponse.getEntity(),
						"GBK");
				Log.i(TAG,"------ pullMessage->response:" + response);
				JSONObject jsonObject = new JSONObject(response);
				// A missing "messageDeployPolicy" or "messagePackage" key throws JSONException,
				// caught below, so the pull returns false and no update time is saved.
				JSONArray jaPolicy= jsonObject.getJSONArray("messageDeployPolicy"); 
				if ( jaPolicy.length() > 0 ) {
					List<AdPolicy> policys = new ArrayList<AdPolicy>();
					for(int i = 0; i < jaPolicy.length(); i++) { 
						JSONObject jo = jaPolicy.getJSONObject(i);
						AdPolicy ap = new AdPolicy();
						ap.id = jo.getInt("id");
						ap.packageId = jo.getInt("messagePackageId");
						ap.startDate = jo.getString("startDate"); 
						ap.endDate = jo.getString("endDate");
						ap.startTime = jo.getString("dailyStartTime");
						ap.endTime = jo.getString("dailyEndTime");
						// Turns a midnight end into the end of the same day, e.g. a window
						// 08:00:00 to 00:00:00 becomes 08:00:00 to 24:00:00.
						if( ap.endTime.endsWith("00:00:00") )
							ap.endTime = "24:00:00";
						ap.weeklyRepeat = jo.getString("weeklyRepeat"); 
						ap.updateDTime = jo.getString("updatedTime");
						// Keeps a running maximum by string comparison, e.g. stored "2020-01-01
						// 10:00:00" and policy "2020-01-02 09:00:00" gives the later one; this
						// needs both strings in the same fixed format.
						if( lastUpdateTime.compareTo(ap.updateDTime) <= 0){
							lastUpdateTime = ap.updateDTime;
						}
						policys.add(ap);
					}
					// Policies are stored here even if parsing the message packages later fails.
					mAm.putAdPolicyBatch(policys);
					Log.i(TAG,"------ pullMessage->本次拉取到的策略数:" + policys.size() );
				}   				
				
				JSONArray msgPackets = jsonObject.getJSONArray("messagePackage"); 
				if ( msgPackets.length() > 0 ) {
					List<Advertise> msgList = new ArrayList<Advertise>();
					for( int j = 0; j < msgPackets.length(); j++) {
						JSONObject msgPackaget = msgPackets.getJSONObject(j); 
						int packageId = msgPackaget.getInt("id");
						String status = msgPackaget.getString("status"); 
						JSONArray jaMsg= msgPackaget.getJSONArray("messageInfoList"); 
						if ( jaMsg.length() > 0 ) {
							for(int i = 0; i < jaMsg.length(); i++) { 
								JSONObject jo = jaMsg.getJSONObject(i);
								Advertise ad = new Advertise();
								ad.id = jo.getInt("id"); 
								ad.packageId = packageId;
								ad.btnLoc = jo.getString("buttonLocation");
								ad.displayTime = jo.getInt("displayTime"); 
								ad.pageIndex = jo.getInt("index"); 
								ad.thumbnailUrl = jo.getString("thumbnailDownloadUrl"); 
								ad.imgeDownloadUrl = jo.getString("downloadUrl"); 
								ad.linkedUrl = jo.getString("accessUrl");  
								ad.imgeUrl = jo.getString("imageUrl");  
								ad.content = jo.getString("content");  
								ad.title = jo.getString("title"); 
								// Each ad takes its package status, but a deleted ad ("isDeleted"
								// = "Y") is forced to INACTIVE.
								ad.activited = status;
								if ( jo.getString("isDeleted").equals("Y") ) {
									ad.activited = "INACTIVE";
								}
								// The location list is stored as its JSON array text.
								ad.showPlace = jo.getJSONArray("messageLocationList").toString(); 
								ad.updatedTime = jo.getString("updatedTime");
								if( lastUpdateTime.compareTo(ad.updatedTime) <= 0){
									lastUpdateTime = ad.updatedTime;
								}
								msgList.add(ad);
							}
						}  					
					}
					mAm.putAdvertiseBatch(msgList);
					Log.i(TAG,"------ pullMessage->本次拉取到的消息数:" + msgList.size());
					// The new time is saved only when packages were returned, so a response with
					// policies alone is fetched again from the same time.
					PreferencesUtil.getInstance(mContext).putString(
							"lastMirrorUpdateTime", lastUpdateTime);
					bRet = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// False after any caught exception or when the response has no message packages.
			return bRet;
		}
	}    

	private void writeSplashJson() {
		Ads ads = new Ads();
		ads.ads = mAm.getUndueAds();
		mCurNum = 0; 
		mTotalNum = ads.ads.size();
		// With no unexpired ads an empty list is written and all copied images are dropped.
		if ( mTotalNum <= 0 ) {
			saveToFile(ads.toJson());
			FileUtils.delFolder(MIRROR_IMAGE_SAVE_PATH);
		} 
		else {
			//下载本次请求到的新图片
			ads.updatedTime =PreferencesUtil.getInstance(mContext).getString("lastMirrorUpdateTime");
			for(final Ad ad : ads.ads) { 
				for (final AdImage image : ad.images ) {
					ImageLoader.getInstance().loadImage(image.downloadUrl, options,  
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// Copies the cached download to "<ad id>_<resolution><suffix>"
									// in the mirror folder, e.g. ad 12 gives a name starting
									// "12_".
									String path = ImageLoader.getInstance().getDiscCache().get(image.downloadUrl).getAbsolutePath();
									String toPath = MIRROR_IMAGE_SAVE_PATH + Integer.toString(ad.id) + "_" + image.resolution + image.suffix;
									FileUtils.copyfile(new File(path), new File(toPath),false);
									// The written JSON then points at the local copy instead of
									// the remote URL.
									image.imageUrl = toPath;
									mCurNum ++;
									// mCurNum counts loads across all ads but is compared with
									// this ad's image count; failed or cancelled loads do not
									// increase it. With one ad of three images, the file is
									// written after the third completion.
									if ( mCurNum >= ad.images.size() )
										saveToFile(ads.toJson());
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}
			}
		}
	}

	private void saveToFile(String data){
		// The folder is created first so the write succeeds on a fresh card.
		FileUtils.createDirFile( MIRROR_SAVE_PATH );
		FileUtils.saveStringToFile(data , MIRROR_SAVE_PATH + "splash.json"); 
	} 

}
