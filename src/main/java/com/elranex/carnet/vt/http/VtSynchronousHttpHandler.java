/*
 * Answers the sync request the terminal sends over the Wi-Fi data link. The constructor registers
 * this listener with the proxy factory under the VtSyncInfo key. Each requestCommand call decodes
 * the query string into a JSON object, hands it to VtSyncInfo to parse and persist, then fills the
 * response with the phone's own details. The response JSON is complete before the entity is
 * returned, but it is only serialized when the entity's writeTo is called.
 */
package com.elranex.carnet.vt.http;

import android.content.Context;

import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.vt.modle.MobileSyncInfo;
import com.elranex.carnet.vt.modle.VtSyncInfo;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端与手机同步信息："/vtSyncInfo?type=AVN&version=..&deviceId=.."（参数名为VtSyncInfo的JSON键），
 * 保存终端信息，并返回手机的信息
 */
public class VtSynchronousHttpHandler implements IWifiReceiveDataListener {
	public final String PATTERN = VtSyncInfo.TIMA_VTINFO_KEY;
	public Context mContext;

	public VtSynchronousHttpHandler(Context context) {
		mContext = context;
		// Because registration happens in the constructor, the handler can receive requests as
		// soon as it is created.
		TimaProxyFactory.getInstance(context).registerTimaDataProxy(PATTERN, this);
	}

	@Override
	public HttpEntity requestCommand(String strURL) {
		CarNetLog.i(PATTERN + " " + strURL);
		final JSONObject json = new JSONObject();
		try {
			// 终端信息：请求参数按VtSyncInfo的键保存
			JSONObject vt = new JSONObject();
			int start = strURL.indexOf('?');
			if (start >= 0) {
				// Pairs are split on '&', then on the first '=' only, so a value that contains '='
				// stays whole. A pair without '=' is skipped, and a repeated key keeps its last
				// value.
				for (String pair : strURL.substring(start + 1).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						vt.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
			}
			VtSyncInfo vtInfo = new VtSyncInfo();
			vtInfo.parseJson(vt.toString());
			vtInfo.saveInfo(mContext);

			// 手机信息
			MobileSyncInfo mobileInfo = new MobileSyncInfo(mContext);
			json.put(VtSyncInfo.TIMA_VTINFO_KEY_TYPE, mobileInfo.getType());
			json.put(VtSyncInfo.TIMA_VTINFO_KEY_OSTYPE, mobileInfo.getOsType());
			json.put(VtSyncInfo.TIMA_VTINFO_KEY_VERSION, mobileInfo.getVersion());
			json.put(VtSyncInfo.TIMA_VTINFO_KEY_DEVICEID, mobileInfo.getDeviceId());
			json.put(VtSyncInfo.TIMA_VTINFO_KEY_MODELTYPE, mobileInfo.getModelType());
			json.put("osVersion", mobileInfo.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				// The body is always UTF-8. The flush pushes the writer's buffered text into the
				// stream, which is left open for the caller.
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write(json.toString());
				writer.flush();
			}
		});
	}

	@Override
	public void onSocketConnectStatus(int status) {
	}
}
