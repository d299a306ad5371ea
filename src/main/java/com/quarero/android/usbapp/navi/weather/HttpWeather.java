package com.quarero.android.usbapp.navi.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quarero.android.usbapp.navi.config.MapbarConfig;
import com.quarero.carnet.common.http.HttpUrl;
import com.quarero.carnet.common.util.CarNetLog;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 从云端取城市天气，结果以 ModelWeather 经 handler 消息 11 送回地图界面
 */
public class HttpWeather {
	public static final String WEATHER_URL = HttpUrl.BASEURL + "getWeather";

	private static HttpWeather mInstance;
	private Handler mHandler;

	public static HttpWeather getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpWeather();
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void getWeather(String city) {
		String url;
		try {
			url = WEATHER_URL + "?city=" + URLEncoder.encode(city, "UTF-8");
		} catch (Exception e) {
			return;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					ModelWeather m = new ModelWeather();
					m.setWeatherCity(json.getString("city"));
					m.setWeather(json.getString("weather"));
					m.setNowTemp(json.getString("nowTemp"));
					m.setTemp(json.getString("temp"));
					m.setPm(json.getString("pm"));
					m.setQuality(json.getString("quality"));
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage(MapbarConfig.HANDLER_WEATHER, m);
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					CarNetLog.w("weather: " + e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CarNetLog.w("weather: " + msg);
			}
		});
	}
}
