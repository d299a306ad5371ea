/*
 * Serves files from the device's file system over HTTP for URIs under /dir. handle strips the
 * prefix and hands the path to getEntityFromUri. That method URL-decodes the path and falls back
 * to getFilePathEcoding when the decoded path does not exist. It returns either a FileEntity or an
 * HTML not-found page, and isPrivateFile keeps files inside the app's own data directory from
 * being served.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ServerDirRequestHandler implements HttpRequestHandler {

	private Context mContext = null;
	public ServerDirRequestHandler(Context context){
		mContext = context;
	}

	public void handle(HttpRequest req, HttpResponse response, HttpContext arg2)
			throws HttpException, IOException {
		String host = req.getFirstHeader("Host").getValue().toString();
		String uriString = req.getRequestLine().getUri();
		// Example: "/dir/sdcard/a.mp3" becomes "/sdcard/a.mp3". The /dir* route guarantees the
		// four characters being cut.
		uriString = uriString.substring(4);//去掉"/dir"路由前缀，获得路径
		HttpEntity entity = getEntityFromUri(uriString, response);
		response.setEntity(entity);
	}
	
	private HttpEntity getEntityFromUri(String uri, HttpResponse response) {

		Log.e("CarNet", "filepath 111 : "+uri);
		String filePath = "";
		// An empty or "/" path becomes "/", which is a directory, so it always gets the not-found
		// page.
		if (!uri.equalsIgnoreCase("/") && uri.length()>0) {
			filePath = URLDecoder.decode(uri);
			if (!isFileExists(filePath)) {// 判断文件是否存在
				filePath = getFilePathEcoding(uri);
			}
			Log.e("CarNet", "filepath 333 : "+filePath);
		} else {
			uri = "/";
			filePath = uri;
		}
		File file = new File(filePath);
		HttpEntity entity;
		// A file is served only if it exists, is a regular file and lies outside the app data
		// directory. Everything else gets the not-found page.
		if (file.exists() && file.isFile() && !isPrivateFile(file)) {
			String contentType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
			entity = new FileEntity(file, contentType);
			response.setHeader("Content-Type", contentType);
			Log.e("CarNet", "filepath 555 : "+contentType);
		} else {
			entity = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream) throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					String resp = "<html><head><title>ERROR : NOT FOUND</title></head><body><center>"
							+ "<h1>FILE OR DIRECTORY NOT FOUND !</h1></center>"
							+ "<p>Sorry, file or directory you request not available<br />Contact your administrator<br /></p>"
							+ "</body></html>";
					writer.write(resp);
					writer.flush();
				}
			});
			response.setHeader("Content-Type", "text/html");
		}
		return entity;
	}

	public String getFilePathEcoding(String uri) {
		String filepath = "";
		
		String[] ecodings = new String[] {
				"UTF-8", "UTF-16", "GBK",
				"ISO-8859-1", "US-ASCII",
				"UTF-16BE", "UTF-16LE",
				"GB2312", "unicode"
		};
		// Tries each charset in order and returns the first decoding that names an existing path.
		// An unsupported name ends the search at once with the previous attempt's result, or "" if
		// it fails on the first charset.
		for (int i = 0; i < ecodings.length; i++) {
			try {
				filepath = URLDecoder.decode(uri, ecodings[i]);
				if (isFileExists(filepath)) {
					Log.e("CarNet", "ecoding : "+ecodings[i]);
					return filepath;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return filepath;
			}
		}
		try {
			// Last resort: the raw, still percent-encoded URI's characters are read as ISO-8859-1
			// bytes and decoded as UTF-8, without checking that the result exists.
			filepath = new String(uri.getBytes("iso-8859-1"), "UTF-8");
			Log.e("CarNet", "filepath 222 : "+filepath);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return filepath;
	}

	public boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	private boolean isPrivateFile(File file) {
		try {
			// Canonical paths resolve ".." and symlinks before the comparison. The separator
			// suffix keeps a sibling directory such as dataDir + "2" from matching. An IOException
			// counts as private, so the file is refused.
			String path = file.getCanonicalPath();
			String dataDir = new File(mContext.getApplicationInfo().dataDir).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

}
