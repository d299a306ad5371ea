/*
 * Answers the getOfflineMapList request from the wifi data proxy with the list of installed
 * offline maps. No JSON is built when the request arrives. writeTo creates a BusinessOfflineMap
 * and asks it for the list string only when the body is streamed, so the content reflects the
 * state at write time.
 */
package com.quarero.android.usbapp.navi.manager;

import android.content.Context;

import com.quarero.android.usbapp.navi.business.BusinessOfflineMap;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

/**
 * http接口 获取所有安装的离线地图
 * 
 */
public class OfflineMapListHttpHandler implements IWifiReceiveDataListener {

	private TimaWifiProxy proxy;
	private final String PATTERN = "getOfflineMapList";
	private Context mContext;
	private static OfflineMapListHttpHandler mInstance = null;
	
	public OfflineMapListHttpHandler(Context ctx) {
		mContext = ctx;
		proxy = TimaProxyFactory.getInstance(mContext).registerTimaDataProxy(PATTERN, this);
	}
	
    /**
     * Only the first Context is kept, and later calls return the same registered handler.
     */
    public static OfflineMapListHttpHandler getInstance(Context ctx) { 
    	if (mInstance == null) {
    		mInstance = new OfflineMapListHttpHandler(ctx);
    	}
        return mInstance; 
    }

	@Override
	public void onSocketConnectStatus(int status) {
		
	}

	@Override
	public HttpEntity requestCommand(String string) {
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			public void writeTo(final OutputStream outstream) throws IOException {
				BusinessOfflineMap bol = new BusinessOfflineMap(mContext);
				String js = bol.getOfflineMapList();
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write(js);
				writer.flush();
				// Closing the writer also closes the output stream passed in, so nothing more can
				// be written to it after this.
				writer.close();
			}
		});
		return entity;
	}

}
