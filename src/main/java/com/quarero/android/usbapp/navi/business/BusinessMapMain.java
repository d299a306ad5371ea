/*
 * Collects map-screen helpers around a context and a handler that the caller supplies.
 * initNativeEnvironment starts the native map engine with the device density and the key. Its auth
 * callbacks report license completion to the handler as HANDLER_AUTH messages and show toasts for
 * SDK auth results. The remaining methods are independent helpers for scale labels, bounding boxes
 * kept in a Rect, province and city ID lookup, music volume steps, a broadcast carrying a hud
 * string and a solution-provider check.
 */
package com.quarero.android.usbapp.navi.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.ellaza.mapdal.Auth;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.quarero.android.usbapp.navi.config.DownloadConfig;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.carnet.common.datastat.MobileActionEvent;
import com.quarero.carnet.common.datastat.MobileActionMonitor;
import com.quarero.carnet.common.identify.IdentifyManager;
import com.quarero.carnet.common.util.PreferencesUtil;

public class BusinessMapMain {

	public Context mContext;
	public Handler mHandler;

	public BusinessMapMain(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void initNativeEnvironment() {
		String mAppPath = DownloadConfig.LOCALPATH;
		// The context must be an Activity, because the display is read from its window manager.
		Display dis = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		int mDensityDpi = dm.densityDpi;
		NativeEnvParams params = new NativeEnvParams(mAppPath, "CarNet",
				mDensityDpi, MapbarConfig.KEY, new NativeEnv.AuthCallback() {

					public void onDataAuthComplete(int resultCode) {
						// The listener is registered before updateLicense is called, so its
						// completion reaches the handler with the error code in arg1 and the error
						// type in arg2.
						Auth.getInstance().setListener(new Auth.Listener() {

							public void onCompletion(int errCode,
									int errCodeType) {
								Message msg = new Message();
								msg.what = MapbarConfig.HANDLER_AUTH;
								msg.arg1 = errCode;
								msg.arg2 = errCodeType;
								mHandler.sendMessage(msg);
							}
						});
						Auth.getInstance().updateLicense();
						String tips = null;
						// Codes 0 to 9 each get a message, with 0 meaning success, and any other
						// code leaves tips null.
						switch (resultCode) {
						case 0:
							tips = "数据授权成功";
							break;
						case 1:
							tips = "设备ID读取错误";
							break;
						case 2:
							tips = "授权文件IO错误";
							break;
						case 3:
							tips = "授权文件格式错误";
							break;
						case 4:
							tips = "授权文件不存在";
							break;
						case 5:
							tips = "授权文件存在且有效，但是不是针对当前应用程序产品的";
							break;
						case 6:
							tips = "授权文件与当前设备不匹配";
							break;
						case 7:
							tips = "数据文件权限已经过期";
							break;
						case 8:
							tips = "数据未授权";
							break;
						case 9:
							tips = "其他错误";
							break;
						}
					}

					public void onSdkAuthComplete(int resultCode) {
						String tips = null;
						// Any code without a case leaves tips null, so no toast is shown for it.
						switch (resultCode) {
						case 201:
							tips = "授权KEY不匹配";
							break;
						case 301:
							tips = "地图授权云端验证失败，请确认网络连接正常后重试";
							// A cloud verification failure is also recorded as a network exception
							// event.
							MobileActionMonitor.getInstance(mContext)
									.recordActionMonitor(
											MobileActionEvent.EXCEPTION,
											"E_NETWORK",
											"网络错误");
							break;
						case 302:
							tips = "授权KEY已经过期";
							break;
						case 303:
							tips = "授权KEY是无效值，已经被注销";
							break;
						case 304:
							tips = "模块没有权限";
							break;
						case 305:
							tips = "SDK授权文件没有准备好";
							break;
						case 306:
							tips = "授权设备ID读取错误";
							break;
						case 307:
							tips = "SDK授权文件读取错误";
							break;
						case 308:
							tips = "SDK授权文件格式错误";
							break;
						case 309:
							tips = "设备码不匹配";
							break;
						case 400:
							tips = "其他错误";
							break;
						case 401:
							tips = "网络返回信息格式错误";
							break;
						case 402:
							tips = "授权KEY到达激活上线";
							break;
						}
						if (tips != null) {
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(mContext, tips, 0).show();
						}
					}

				});
		NativeEnv.init(mContext.getApplicationContext(), params);
	}

	/**
	 * 将比例尺转化为以米或公里计数的字符串
	 * 
	 * @param nScale
	 *            比例尺
	 * @return 以米或公里计数的字符串
	 */
	public String convertScale(int nScale) {
		String sDistString;
		// Integer division truncates, so 999 gives "999m", 1500 gives "1km" and 2999 gives "2km".
		if (nScale < 1000)
			sDistString = nScale + "m";
		else
			sDistString = (nScale / 1000) + "km";

		return sDistString;
	}

	/**
	 * 将输入点增加到直接框中
	 * 
	 * @return 增加点后的直接框
	 */
	public Rect combinePointIntoBoundingBox(Rect boundingbox, Point ptNew) {
		// Bottom holds the smallest y and top the largest, which is the reverse of the usual
		// screen Rect layout. The passed Rect is changed in place and then returned. After
		// resetBoundingBox, adding the point (3, 7) sets left and right to 3 and bottom and top to
		// 7.
		boundingbox.left = Math.min(boundingbox.left, ptNew.x);
		boundingbox.right = Math.max(boundingbox.right, ptNew.x);
		boundingbox.bottom = Math.min(boundingbox.bottom, ptNew.y);
		boundingbox.top = Math.max(boundingbox.top, ptNew.y);
		return boundingbox;
	}

	/**
	 * 重设直接框为空集
	 */
	public void resetBoundingBox(Rect boundingbox) {
		// The inverted extremes mark the box as empty, so the first combined point replaces all
		// four edges.
		boundingbox.left = Integer.MAX_VALUE;
		boundingbox.right = Integer.MIN_VALUE;
		boundingbox.bottom = Integer.MAX_VALUE;
		boundingbox.top = Integer.MIN_VALUE;
	}

	/**
	 * 通过省、市名得到城市ID
	 */
	public int getCityIdByName(String pro, String city) {
		if (!WorldManager.getInstance().isInited()) {
			WorldManager.getInstance().init();
		}
		WorldManager wm = WorldManager.getInstance();
		int rootId = wm.getRoot();
		Log.e("carnet", pro + "|" + city + "|" + rootId);

		WmrObject woRoot = new WmrObject(rootId);
		WmrObject[] wmrObjects = woRoot.getChildren();
		// Null children under the root give 0, while a search that finds no matching province and
		// city gives -1. Both pro and city must be non-null because equals is called on them.
		if (wmrObjects == null) {
			return 0;
		} else {
			for (int i = 0; i < wmrObjects.length; i++) {
				// Provinces that share the same name are all searched, and the first matching city
				// wins.
				if (pro.equals(wmrObjects[i].chsName)) {
					WmrObject wo = new WmrObject(wmrObjects[i].getId());
					WmrObject[] ances = wo.getChildren();
					for (int j = 0; ances != null && j < ances.length; j++) {
						if (city.equals(ances[j].chsName)) {
							return ances[j].getId();
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * 系统音量减小
	 */
	public void volumeDown() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// The music stream moves one step from its current level, and FLAG_SHOW_UI displays the
		// system volume panel.
		int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur - 1,
				AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * 系统音量加大
	 */
	public void volumeUp() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Makes the same one-step change as volumeDown, but upward.
		int cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur + 1,
				AudioManager.FLAG_SHOW_UI);
	}

	public void sendBroadcastHud(String hud) {
		PreferencesUtil.getInstance(mContext).getInt(
				"LENEYE_CONNECTSTATUS", 0);
		// Receivers get the hud text as the "hud" extra of this action.
		Intent intent = new Intent();
		intent.putExtra("hud", hud);
		intent.setAction("com.leneye.carnet.map.data");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 判断方案提供商是否为D001
	 */
	public boolean isNwd() {
		IdentifyManager mgr = new IdentifyManager(mContext);
		String propery = mgr.getSolutionProvider();
		// Calling equals on the literal makes a null provider give false.
		return "D001".equals(propery);
	}
}
