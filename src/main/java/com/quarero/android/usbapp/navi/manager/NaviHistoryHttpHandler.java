/*
 * Serves the getNavHistoryDest request from the wifi data proxy with a JSON list of history
 * destinations read from the local POI store. The constructor registers the handler under that
 * pattern, and getInstance keeps a single instance so the pattern is not registered again. Each
 * entry carries a name, latitude, longitude and time string, all wrapped as {"list": [...]}.
 */
package com.quarero.android.usbapp.navi.manager;

import android.content.Context;

import com.quarero.android.usbapp.navi.db.PoiDao;
import com.quarero.android.usbapp.navi.db.model.Poi;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求接口 获取历史目的地
 */
public class NaviHistoryHttpHandler implements IWifiReceiveDataListener {

	private TimaWifiProxy proxy;
	public final String PATTERN = "getNavHistoryDest";
	public Context mContext;
	public static NaviHistoryHttpHandler mInstance = null;

	public NaviHistoryHttpHandler(Context ctx) {
		this.mContext = ctx;
		proxy = TimaProxyFactory.getInstance(ctx)
				.registerTimaDataProxy(PATTERN, this);
	}
	
	/**
	 * The first caller's Context is stored and reused for every later request.
	 */
	public static NaviHistoryHttpHandler getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new NaviHistoryHttpHandler(ctx);
		}
		return mInstance;
	}

	/* (non-Javadoc)
	 * @see com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener#onSocketConnectStatus(int)
	 */
	@Override
	public void onSocketConnectStatus(int status) {
		
	}

	/* (non-Javadoc)
	 * @see com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener#requestCommand(java.lang.String)
	 */
	@Override
	public HttpEntity requestCommand(String string) {
		// Rows are selected with argument 2 and the column name curtime, which is the same field
		// sent below as time. The ordering itself is decided by PoiDao.
		List<Poi> data = new PoiDao(mContext).selectPoi(2, "curtime");
		final JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < data.size(); i++) {
				Poi poi = data.get(i);
				JSONObject obj1 = new JSONObject();
				obj1.put("name", poi.getName());
				obj1.put("lat", poi.getLat());
				obj1.put("lon", poi.getLon());
				// The time is sent as a string of the stored value, not as a number. The favorites
				// handler sends it the same way.
				obj1.put("time", String.valueOf(poi.getCurtime()));
				array.put(i, obj1);
			}
			obj.put("list", array);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write(obj.toString());
				writer.flush();
			}
		});
		return entity;
	}

}
