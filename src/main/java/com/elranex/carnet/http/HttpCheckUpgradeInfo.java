/*
 * Asks the server for upgrade information when the network comes up and polls until one answer
 * arrives, then shares it with observers. A network state of 0 or 1 starts a timer that fires at
 * once and then every 60 s; each tick posts on a new thread. The first non-null response goes to
 * the Handler, and the timer is torn down. The Handler parses the body into the cached upgradeList
 * and notifies every registered observer, and observers added later are served from that cache.
 * StartRequest does nothing while a list is cached.
 */
package com.elranex.carnet.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.http.HttpCommon;
import com.quarero.carnet.common.manager.NetworkStatusController;
import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.PackageUtils;
import com.elranex.carnet.find.model.UpgradeInfo;
import com.elranex.carnet.find.model.UpgradeInfoList;
import com.elranex.carnet.vt.modle.MobileSyncInfo;
import com.elranex.carnet.vt.modle.VtSyncInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckUpgradeInfo {
	private static HttpCheckUpgradeInfo instance;
	
	private UpgradeInfoList upgradeList;
	private Context mContext;
	private String apkType, osType, appVersion;
	protected static final String TAG = HttpCheckUpgradeInfo.class.getSimpleName();
	/**
	 * what code for a successful response; it is the only case handleMessage acts on.
	 */
	private static final int MSG_HTTP_OK = 1;
	private TimerTask mTimerTask;
	/**
	 * Daemon timer, so a pending schedule does not keep the JVM alive. StopRequest cancels it and
	 * puts a fresh one in its place, so a later StartRequest can schedule again.
	 */
	private Timer mTimer = new Timer(true);
	
	private List<ICheckUpgradeInfoObserver> observerList = new ArrayList<ICheckUpgradeInfoObserver>();
	
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this object, and parsing plus observer callbacks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HTTP_OK:
				try {
					// If parsing throws, the exception is printed, the cached list stays as it was
					// and no observer is called.
					upgradeList = UpgradeInfoList.parseJson((String) msg.obj);
					notifyObserver(upgradeList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};	
	
	public static HttpCheckUpgradeInfo getInstance(Context context) {
		if(instance == null) {
			instance = new HttpCheckUpgradeInfo(context);
		}
		return instance;
	}
	
	public HttpCheckUpgradeInfo(Context context) {
		mContext = context;
		apkType = "MOBILE";
		osType = "ANDROID";
		appVersion = PackageUtils.getAppVersionName(mContext);
		// Polling begins only when the network controller reports a state to this observer, not in
		// the constructor.
		NetworkStatusController.getInstance(mContext).addObserver(mNetworkObserver);
	}
	
	private void StartRequest() {
		// Both checks keep at most one schedule alive and skip requests once a list is cached;
		// mTimerTask is cleared only by StopRequest.
		if(getUpgradeList() == null && mTimerTask == null) {
			mTimerTask = new TimerTask(){
				@Override
				public void run() {
					// Each tick starts its own thread, so the blocking HTTP call does not hold the
					// timer thread.
					Thread t = new Thread(runnable);
					t.start();
				}
			};
			if(mTimer != null) {
				mTimer.schedule(mTimerTask, 0x0, 0xea60/*60000*/);
			}
			
		}
	}

	private void StopRequest() {
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Cancelling the Timer itself makes it unusable, so a fresh one replaces it for any
		// later StartRequest.
		mTimer.cancel();
		mTimer = new Timer(true);
	}
	
	/**
	 * Runs on a worker thread. A null result, from a non-200 status or any caught error, leaves
	 * the timer running, so the next tick retries. A non-null body is sent to the handler, and
	 * polling is stopped from this worker thread.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String res = post();
			if(res != null) {
				Message message = Message.obtain();
				message.what = MSG_HTTP_OK;
				message.obj = res;
				handler.sendMessage(message);
				StopRequest();
			}
		}
	};
	
	/**
	 * Blocking call that sends the phone's apkType, osType and appVersion, taken from
	 * MobileSyncInfo. These locals hide the fields of the same names. Each key is added only when
	 * its value is non-null. It returns the response body for status 200, otherwise null.
	 */
	public String post() {
		String uriAPI = HttpCommon.getActionUrl("checkUpgradeInfo");
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		// 先封装一个 JSON 对象
		httpRequest.addHeader("Content-Type", "application/json");
		try {
			JSONObject obj = new JSONObject();
			MobileSyncInfo mobileInfo = new MobileSyncInfo(mContext);	
			String  apkType  = mobileInfo.getType();
			String  osType   = mobileInfo.getOsType();
			String  appVersion = mobileInfo.getVersion();
			if(apkType!=null){
				obj.put("apkType", apkType);
			}
			if(osType!=null){
				obj.put("osType", osType);
			}
			if(appVersion!=null){
				obj.put("appVersion", appVersion);
			}
			
			VtSyncInfo vtInfo = new VtSyncInfo(mContext);
			// When VtSyncInfo reports a type, an upgradeInfo array holding one vehicle object is
			// added, for example {"apkType":..,"upgradeInfo":[{"apkType":..,"version":..}]}. The
			// vehicle version goes under "version", not "appVersion".
			if(vtInfo!=null && vtInfo.getType()!=null) {
				String avnApkType = vtInfo.getType();
				String avnOsType = vtInfo.getOsType();
				String avnAppVersion = vtInfo.getVersion();
				String avnPackageName = vtInfo.getPackageName();
				String avnManufacturer = vtInfo.getManufacturer();
				String avnSolutionProvider = vtInfo.getSolutionProvider();
				String icChip = vtInfo.getIcChip();
				JSONArray objList = new JSONArray();
				JSONObject objAvn = new JSONObject();
				if(avnApkType!=null){
					objAvn.put("apkType", avnApkType);
				}
				if(avnOsType!=null){
					objAvn.put("osType", avnOsType);
				}
				if(avnAppVersion!=null){
					objAvn.put("version", avnAppVersion);
				}
				if(avnPackageName!=null){
					objAvn.put("packageName", avnPackageName);
				}
				if(avnManufacturer!=null){
					objAvn.put("manufacturer", avnManufacturer);
				}
				if(avnSolutionProvider!=null){
					objAvn.put("solutionProvider", avnSolutionProvider);
				}
				if(icChip!=null){
					objAvn.put("icChip", icChip);
				}
				objList.put(objAvn);
				
				obj.put("upgradeInfo", objList);
			}
			
			CarNetLog.i(TAG + " request:" + obj);
			// 绑定到请求 Entry
			StringEntity se = new StringEntity(obj.toString());
			se.setContentType("text/json");
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			httpRequest.setEntity(se);
			// 获取 HTTP Post 返回对象 resp
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 判断是够请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取返回的数据
				String s = EntityUtils.toString(httpResponse.getEntity());
				CarNetLog.i(TAG + " response:" + s);
				return s;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	private NetworkStatusController.INetworkObserver mNetworkObserver = new NetworkStatusController.INetworkObserver() {
		@Override
		public void update(int networkState) {
			// States 0 and 1 call StartRequest; every other value is ignored, so a poll that is
			// running is not stopped here.
			switch (networkState) {
			case 0:
			case 1:
				StartRequest();
				break;
			default:
				break;
			}
		}
	};
	
	private void notifyObserver(UpgradeInfoList upgradeList) {
		for(ICheckUpgradeInfoObserver observer : observerList) {
			observer.OnResponse(upgradeList);
		}
	}
	
	public void addObserver(ICheckUpgradeInfoObserver observer) {
		observerList.add(observer);
		// When a list is already cached, every registered observer receives it again, not only the
		// new one.
		if(getUpgradeList() != null) {
			notifyObserver(getUpgradeList());
		}
	}
	
	public void deleteObserver(ICheckUpgradeInfoObserver observer) {
		observerList.remove(observer);
	}
	
	
	/**
	 * Builds a list locally from installed packages without contacting the server. Each non-system
	 * app becomes an entry; the running orderRule counter makes the first one INACTIVE and the
	 * rest ACTIVE. Two fixed entries, MOBILE and AVN, follow.
	 */
	private UpgradeInfoList getUpgradeInfos() {
		UpgradeInfoList upgradeList = new UpgradeInfoList();
		List<UpgradeInfo> list = new ArrayList<UpgradeInfo>();
		PackageManager pm = mContext.getPackageManager();
		// 通过getInstalledPackages()获取
		List<PackageInfo> pkglist = pm.getInstalledPackages(16384);
		int size = pkglist.size();
		int orderRule = 0;
		for (int i = 0; i < size; i++) {
			PackageInfo packageInfo = pkglist.get(i);
			String packageName = packageInfo.packageName;
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			String appName = applicationInfo.loadLabel(pm).toString();
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 只获取第三方app信息
				String versionName = packageInfo.versionName;
				String sourceDir = applicationInfo.sourceDir; // 安装包路径
				File file = new File(sourceDir);
				long len = file.length(); // 安装包大小

				// 创建UpgradeInfo对象
				UpgradeInfo info = new UpgradeInfo();
				info.setAppName(appName); // 应用名
				info.setPackageName(packageName); // 包名
				info.setVersion(versionName); // 版本名
				// 模拟的下载链接
				info.setDownloadUrl("http://gdown.baidu.com/data/wisegame/82bab8b3f7898287/yingyongbao_5302129.apk");
				info.setPkgSize(len); // 安装包大小
				// 模拟的图标链接
				info.setIconUrl("http://img3.imgtn.bdimg.com/it/u=2331260809,2617947120&fm=21&gp=0.jpg");
				info.setOrderRule(orderRule); // 插列规则
				if (orderRule == 0) {
					info.setStatus("INACTIVE"); // 点击状态：禁用
				} else {
					info.setStatus("ACTIVE"); // 点击状态：启用
				}
				list.add(info);
				orderRule++;
			}
			
		}
		UpgradeInfo info = new UpgradeInfo();
		
		info.setApkType("MOBILE");
		info.setAppName("CarNetMOBILE3.0");
		info.setChanglog("CarNet Change test");
		info.setClsName("CarNetClsName");
		info.setDownloadUrl("http://img.meilishuo.net/css/images/AndroidShare/Meilishuo_3.6.1_10006.apk");
		info.setPackageName("com.elranex.MOBILE");
		info.setVersion("3.4");
		list.add(info);
		
		UpgradeInfo avnInfo = new UpgradeInfo();
		
		avnInfo.setApkType("AVN");
		avnInfo.setAppName("CarNetAVN3.0");
		avnInfo.setChanglog("CarNet Change test");
		avnInfo.setClsName("CarNetClsName");
		avnInfo.setDownloadUrl("http://img.meilishuo.net/css/images/AndroidShare/Meilishuo_3.6.1_10006.apk");
		avnInfo.setPackageName("com.elranex.AVN");
		avnInfo.setVersion("3.4");
		list.add(avnInfo);
		upgradeList.setUpgradeInfoList(list);
		return upgradeList;
	}

	public interface ICheckUpgradeInfoObserver {
		public void OnResponse(UpgradeInfoList upgradeInfoList);
	}

	public UpgradeInfoList getUpgradeList() {
		return upgradeList;
	}


	/**
	 * Replacing the cache also steers polling, because StartRequest only schedules while this is
	 * null.
	 */
	public void setUpgradeList(UpgradeInfoList upgradeList) {
		this.upgradeList = upgradeList;
	}
}
