/*
 * Answers HTTP-style commands that reach this object through the Wi-Fi data proxy under the name
 * RequestThirdPartyToDo, for one hard-coded music app package. requestCommand URL-decodes the
 * request path and matches it by prefix against two fixed JSON payloads. It then picks one of
 * three builders, each returning a lazily written EntityTemplate body. A launch request opens a
 * mobile web page when the package is missing; otherwise it starts the app from inside the body
 * writer, so the launch happens only when the response is written. Any other path, or a decoding
 * failure, gets an error body.
 */
package com.elranex.carnet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quarero.carnet.common.util.PackageUtils;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class HttpThirdParty implements IWifiReceiveDataListener {
	private TimaWifiProxy proxy;
	public Context mContext;

	public HttpThirdParty(Context context) {
		mContext = context;
		// Registration passes this object as the listener for the RequestThirdPartyToDo name.
		proxy = TimaProxyFactory.getInstance(context).registerTimaDataProxy(
				"RequestThirdPartyToDo", this);
	}

	/**
	 * Connection status changes are ignored; only requestCommand does any work.
	 */
	@Override
	public void onSocketConnectStatus(int arg0) {
	}

	/**
	 * 判断手机是否安装某应用程序
	 */
	private boolean isAvilible(String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = mContext.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Linear scan of every installed package, compared case-insensitively; an empty list gives
		// false.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	@Override
	public HttpEntity requestCommand(String uri) {
		try {
			// Decoding turns escapes such as %7B and %22 back into braces and quotes, so the
			// literal JSON prefixes below can match.
			uri = URLDecoder.decode(uri, "UTF-8");			
		} catch (UnsupportedEncodingException e) {			
			return this.responseFail();
		}
				
		// Prefix match on exact text, so the JSON must have this key order and no spaces; anything
		// after it is ignored.
		if (uri.startsWith("/RequestThirdPartyToDo?content={\"Request\":\"LaunchApp\",\"Arguments\":{\"AppName\":\"qqmusic\"}}")) {
			boolean install = isAvilible("com.tencent.qqmusic");	  				  
			// Missing app: a browser is sent to a web page at once, before the body is built, and
			// the reply then says Download.
			if (!install){
				Uri qqMusic = Uri.parse("http://m.y.qq.com/");
				Intent intent = new Intent(Intent.ACTION_VIEW, qqMusic);				
				mContext.startActivity(intent);								
			}
			
			return this.responseLaunch("qqmusic", install);
		} else 
		if (uri.startsWith("/RequestThirdPartyToDo?content={\"Request\":\"SearchAppStatus\",\"Arguments\":{\"AppName\":\"qqmusic\"}}")) {
			boolean install = isAvilible("com.tencent.qqmusic");
			return this.responseStatus(install);
		}
		return this.responseFail();		
	}
	
	/**
	 * ex is captured as final so the anonymous writer can read it later; the app start runs inside
	 * writeTo each time the entity is written, not when this method returns.
	 */
	private HttpEntity responseLaunch(final String app, final boolean ex) {
		HttpEntity httpEntity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				
				String response = "{\"LaunchApp\":\"Download\"}";
				if (ex) {
					PackageUtils.startActivity(mContext, "com.tencent.qqmusic", "com.tencent.qqmusic.activity.AppStarterActivity");
					response = "{\"LaunchApp\":\"Successed\"}";	
				}
								
				writer.write(response);
				// Flushing is needed because OutputStreamWriter buffers; the stream itself is left
				// open for the caller.
				writer.flush();
			}
		});
		
		return httpEntity;
	}
	
	private HttpEntity responseStatus(final boolean ex) {
		HttpEntity httpEntity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");	  					
				
				// true maps to Installed, false to NotInstall.
				String response = ex ? "{\"SearchAppStatus\":\"Installed\"}" : "{\"SearchAppStatus\":\"NotInstall\"}";
				
				writer.write(response);
				writer.flush();
			}
		});
		
		return httpEntity;
	}
	
	/**
	 * Shared error body for unmatched paths and for a decoding failure.
	 */
	private HttpEntity responseFail() {
		HttpEntity httpEntity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				
				String response = "{\"Result\":\"Error\"}";
								
				writer.write(response);
				writer.flush();
			}
		});
		
		return httpEntity;
	}

}
