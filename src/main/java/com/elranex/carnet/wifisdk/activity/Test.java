/*
 * Registers itself as the data listener for the "command" pattern with the Wi-Fi proxy factory. It
 * answers every command with the same small JSON object, whatever command text arrives, and logs
 * the socket status it is given.
 */
package com.elranex.carnet.wifisdk.activity;

import android.content.Context;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONException;
import org.json.JSONObject;

public class Test implements IWifiReceiveDataListener {

	public String PATTERN = "command";
	public TimaWifiProxy mTimaWifiProxy;

	public Test(final Context c) {
		// PATTERN is already set here because field initialisers run before the constructor body.
		mTimaWifiProxy = TimaProxyFactory.getInstance(c).registerTimaDataProxy(PATTERN, this);
		
	}
	public void onSocketConnectStatus(int status) {
		CarNetLog.i("status=" + status);
	}

	@Override
	public HttpEntity requestCommand(String cmd) {
		CarNetLog.e("===" + cmd);
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", "ceshi");
			json.put("vle", "测试值");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		/********** 构建返回的实体 **********/
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			public void writeTo(OutputStream outstream) throws IOException {
				// The JSON is built now but written as UTF-8 only when the entity's writeTo is
				// called by whoever sends the response. The flush pushes the text out of the
				// writer's buffer into the stream.
				OutputStreamWriter writer = new OutputStreamWriter(outstream,
						"UTF-8");
				writer.write((json.toString()));
				writer.flush();
			}
		});

		return entity;
	}

}
