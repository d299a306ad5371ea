/*
 * Answers the getNavFavorites request from the wifi data proxy by turning favorite points from the
 * local POI store into JSON of the form {"list": [...]}. The constructor registers the instance
 * with the proxy under that pattern. getInstance keeps one instance, so the pattern is registered
 * only once. Each request reads the points again, so the response shows the store as it is at that
 * moment.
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
 * Http请求接口 获取收藏的点（Fav fragment）
 * 
 * 
 */
public class NaviFavHttpHandler implements IWifiReceiveDataListener {

	private TimaWifiProxy proxy;
	public final String PATTERN = "getNavFavorites";
	public Context mContext;
	public static NaviFavHttpHandler mInstance = null;

	public NaviFavHttpHandler(Context ctx) {
		this.mContext = ctx;
		proxy = TimaProxyFactory.getInstance(ctx).registerTimaDataProxy(PATTERN, this);
	}

	/**
	 * The Context of the first caller is kept for the life of the instance, and later contexts are
	 * ignored.
	 */
	public static NaviFavHttpHandler getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new NaviFavHttpHandler(ctx);
		}
		return mInstance;
	}

	@Override
	public void onSocketConnectStatus(int status) {

	}

	/**
	 * 请求指令
	 */
	@Override
	public HttpEntity requestCommand(String string) {
		// The POI rows are read on each request with argument 0, and nothing is cached between
		// calls.
		List<Poi> data = new PoiDao(mContext)
				.selectPoi(0);
		final JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < data.size(); i++) {
				Poi poi = data.get(i);
				JSONObject obj1 = new JSONObject();
				obj1.put("name", poi.getName());
				obj1.put("showName", poi.getShowName());
				obj1.put("addr", poi.getAddr());
				obj1.put("lat", poi.getLat());
				obj1.put("lon", poi.getLon());
				// The timestamp is sent as a string, not as a JSON number, so clients must parse
				// it.
				obj1.put("time", String.valueOf(poi.getCurtime()));
				array.put(i, obj1);
			}
			obj.put("list", array);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			// The body is written when the proxy streams the entity, not here. The writer is
			// flushed but not closed, which leaves the stream to its owner.
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write(obj.toString());
				writer.flush();
			}
		});
		return entity;
	}

}
