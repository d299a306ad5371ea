/*
 * Handles HTTP requests for one proxy's route by passing the request URI to that proxy's listener.
 * Whatever entity the listener builds is returned as an HTML response. The remaining helpers work
 * on URL strings: URLRequest maps the query through TruncateUrlPage, getCommand keeps the path,
 * and send wraps JSON as a UTF-8 entity.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;

import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ServerHttpRequestHandler implements HttpRequestHandler {

	private Context mContext = null;
	TimaWifiProxy mTimaWifiProxy;
	public ServerHttpRequestHandler(Context context, TimaWifiProxy _TimaWifiProxy){
		mContext = context;
		mTimaWifiProxy = _TimaWifiProxy;
	}

	public void handle(HttpRequest req, HttpResponse response, HttpContext arg2)
				throws HttpException, IOException {
		String host = req.getFirstHeader("Host").getValue().toString();
		String uriString = req.getRequestLine().getUri();
		response.setHeader("Content-Type", "text/html");
		// The full URI is forwarded, with route prefix and query included, and the listener
		// decides what entity to return.
		HttpEntity httpEntity = mTimaWifiProxy.getListener().requestCommand(uriString);
		response.setEntity(httpEntity);
	}
	public void send(HttpResponse response, final String json){
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(
						outstream, "UTF-8");
				writer.write(json);
				writer.flush();
			}
		});
		response.setEntity(entity);
	}
	
	/**
	 * Example: "/cmd?A=1&b=2=3&c&&=x" gives {a=1, b=2, c="", ""=x}. Keys and values are
	 * lowercased, text after a second '=' is dropped, and empty segments are skipped. A later
	 * duplicate key overwrites an earlier one.
	 */
	public HashMap<String, String> URLRequest(String URL) {
        HashMap<String, String> mapRequest = new HashMap<String, String>();
 
        String[] arrSplit = null;
 
        String strUrlParam = TruncateUrlPage(URL);
        // A URL with no query part yields an empty map.
        if (strUrlParam == null) {
                return mapRequest;
        }
        // 每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
                String[] arrSplitEqual = null;
                // A trailing '=' as in "a=" leaves one element, because split drops trailing empty
                // strings, so "a" is stored with an empty value.
                arrSplitEqual = strSplit.split("[=]");
                // 解析出键值
                if (arrSplitEqual.length > 1) {
                        // 正确解析
                        mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                } else {
                        if (!"".equals(arrSplitEqual[0])) {
                                // 只有参数没有值，值记为空
                                mapRequest.put(arrSplitEqual[0], "");
                        }
                }
        }
        return mapRequest;
	}
	/**
     * 去掉url中的路径，留下请求参数部分
     * @param strURL    url地址
     * @return          url请求参数部分
     */
	private String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim().toLowerCase();

        // Only the text between the first and second '?' is returned, so "/x?p=1?q=2" gives "p=1".
        // A URL of at most one character, one without '?', or one ending in '?' gives null.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }
	
	/**
     * 去掉url中的参数部分，留下路径部分
     * @param strURL    url地址
     * @return          url路径部分
     */
	private String getCommand(String strURL) {
        String cmd = null;
        String[] arrSplit = null;

        strURL = strURL.trim().toLowerCase();

        // Returns the lowercased text before the first '?', so "/cmd?a=1" gives "/cmd". A URL of
        // at most one character gives null.
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 0) {
                if (arrSplit[0] != null) {
                    cmd = arrSplit[0];
                }
            }
        }

        return cmd;
    }

}
