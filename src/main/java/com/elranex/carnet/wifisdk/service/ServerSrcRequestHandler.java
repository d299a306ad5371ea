/*
 * Serves an audio file from the Android MediaStore over HTTP, picked by a numeric id in the
 * request URI. handle resolves the id to a file path through the external audio table, then the
 * internal one. It then streams either the whole file or the byte range named in a Range header.
 * getEntityFromUri and getFilePathEcoding form a separate path-based lookup that decodes a
 * URL-encoded path, trying several charsets, and returns the file or an HTML not-found page.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ServerSrcRequestHandler implements HttpRequestHandler {
	private Context mContext = null;

	public ServerSrcRequestHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void handle(HttpRequest req, HttpResponse response,HttpContext httpContext) throws HttpException, IOException {
		Header[] headers = req.getHeaders("Range");
		// Drops the first five characters of the URI, so "/src/42" yields "42"; a non-numeric
		// remainder makes parseInt throw NumberFormatException.
		String imgId = req.getRequestLine().getUri().substring(5);

		int paramid = Integer.parseInt(imgId);
		String path = "";

		//从外部多媒体数据库中找
		{
			String[] filepathArgs = new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
			// The selection already filters on _ID, so the loop below only confirms the match; an
			// empty cursor has count zero, the loop is skipped and path stays empty.
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filepathArgs, MediaStore.Audio.Media._ID+"=?", new String[] { ""+paramid}, null);
			if (cursor != null) {
				cursor.moveToFirst();  
				int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);			//路径
				int columnIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);			//id
				int fileNum = cursor.getCount();  
				for (int j = 0; j < fileNum; j++) {  
					if(paramid == cursor.getInt(columnIdIndex)){
						path = cursor.getString(columnIndex);
						break;
					}
					cursor.moveToNext();  
				}
				cursor.close();
			} 
		}
		//从内部多媒体数据库中找
		if(path.equals("")){
			String[] filepathArgs = new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, filepathArgs, MediaStore.Audio.Media._ID+"=?", new String[] { ""+paramid}, null);
			if (cursor != null) {
				cursor.moveToFirst();  
				int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);			//路径
				int columnIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);			//id
				int fileNum = cursor.getCount();  
				for (int j = 0; j < fileNum; j++) {  
					if(paramid == cursor.getInt(columnIdIndex)){
						path = cursor.getString(columnIndex);
						break;
					}
					cursor.moveToNext();  
				}
				cursor.close();
			} 
		}
		HttpEntity entity = null;
		// If neither table matched, path is empty, exists() is false and the response is sent with
		// a null entity; a directory path also leaves the entity null.
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				
				String mime = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
				// Only the first Range header is read, and only its first range; stripping
				// "bytes=" leaves text such as "500-" or "0-299".
				if (headers != null && headers.length >= 1) {
					String pos = headers[0].getValue().replaceAll("bytes=", "");
					if ((pos.indexOf('-')) == (pos.length() - 1)) {
						// 结尾是固定符号'-':"0-","500-"
						String fromPos = pos.substring(0, pos.indexOf('-'));
						String endPos = pos.substring((pos.indexOf('-') + 1),
								pos.length());
						long from = Long.parseLong(fromPos.trim());
						long len = 0;
						long maxlen = file.length();
						long end = 0;
						// With no end given, the rest of the file is sent, capped at 100 KiB per
						// response: for a 1,000,000-byte file and "bytes=0-", len is 102400, end
						// is 102399 and Content-Range reads "bytes 0-102399/1000000".
						if ("".equals(endPos)) {
							len = maxlen - from;
							if(len > 100 * 1024){
								len = 100 * 1024;
							}
						} else {
							end = Long.parseLong(endPos);
							len = end - from + 1;
						}
						// end is recomputed from len so the Content-Range header matches the
						// number of bytes the entity will send.
						end = from + len - 1;

						String contenlenstr = new StringBuffer("bytes ")
								.append(new Long(from).toString()).append("-")
								.append(new Long(end).toString()).append("/")
								.append(new Long(maxlen).toString())
								.toString();
						response.setHeader("Content-Range", contenlenstr);
						response.setHeader("Content-Type", mime);
						response.setHeader("Accept-Ranges", "bytes");
						response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);

						FileInputStream fileInputStream = new FileInputStream(file);
						fileInputStream.available();
						// Skipping to from before wrapping the stream makes InputStreamEntity send
						// len bytes starting at the requested offset.
						fileInputStream.skip(from);
						entity = new InputStreamEntity(fileInputStream, len);
					} else {
						// 如果 desc有固定长度:"0-299/1024" 或者 start有固定长度
						// "500-591/1024"
						String fromPos = pos.substring(0, pos.indexOf('-'));
						String endPos = pos.substring((pos.indexOf('-') + 1),
								pos.length());
						// For a closed range such as "0-299", len is 299 - 0 + 1 = 300, and the
						// header repeats the client's range text followed by the file size, e.g.
						// "bytes 0-299/1024".
						long maxlen = file.length();
						long from = Long.parseLong(fromPos.trim());
						long end = Long.parseLong(endPos);
						long len = end - from + 1;
						String contenlenstr = "bytes " + pos + "/"
								+ new Long(maxlen).toString();
						response.setHeader("Content-Range", contenlenstr);
						response.setHeader("Content-Type", mime);
						response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
						FileInputStream fileInputStream = new FileInputStream(file);
						fileInputStream.skip(from);
						entity = new InputStreamEntity(fileInputStream, len);
					}
				}
				//从开始下载
				else {
					// Without a Range header the whole file is sent with the default status, and
					// its length is declared up front from file.length().
					long maxlen = file.length();
					FileInputStream fileInputStream = new FileInputStream(file);
					entity = new InputStreamEntity(fileInputStream, maxlen);
					response.setHeader("Content-Type", mime);
				}
			}
		}

		response.setEntity(entity);
	}

	/**
	 * Maps a URL path to an entity. "/" or an empty URI becomes the root directory, which, like
	 * any directory or missing path, yields an HTML not-found page. An existing regular file is
	 * sent as a FileEntity with a MIME type guessed from its name.
	 */
	private HttpEntity getEntityFromUri(String uri,HttpResponse response,Long filesize) {

		Log.e("CarNet", "filepath 111 : " + uri);
		String filepath = "";
		if (uri.equalsIgnoreCase("/") || uri.length() <= 0) {
			filepath = "/";
		} else {
			// The single-argument decode is tried first; the charset search runs only if that
			// result names no existing file.
			filepath = URLDecoder.decode(uri);
			if (!isFileExists(filepath)) {
				filepath = getFilePathEcoding(uri);
			}
			Log.e("CarNet", "filepath 333 : " + filepath);
		}
		File file = new File(filepath);
		HttpEntity entity;
		if (file.exists()) {
			if (file.isFile()) {
				String mime = URLConnection.guessContentTypeFromName(file
						.getAbsolutePath());
				FileEntity implFileEntity = new FileEntity(file, mime);
				entity = implFileEntity;
				response.setHeader("Content-Type", mime);
				Log.e("CarNet", "filepath 555 : " + mime);
			} else {
				EntityTemplate dirEntity;
				final String charset = "UTF-8";
				dirEntity = new EntityTemplate(new ContentProducer() {
					public void writeTo(OutputStream outstream)
							throws IOException {
						OutputStreamWriter writer = new OutputStreamWriter(
								outstream, charset);
						String resp = "<html><head><title>ERROR : NOT FOUND</title></head><body><center>"
								+ "<h1>FILE OR DIRECTORY NOT FOUND !</h1>"
								+ "</center><p>Sorry, file or directory you request not available<br />"
								+ "Contact your administrator<br /></p></body></html>";
						writer.write(resp);
						writer.flush();
					}
				});
				entity = dirEntity;
				response.setHeader("Content-Type", "text/html");
			}
		} else {
			EntityTemplate dirEntity;
			final String charset = "UTF-8";
			dirEntity = new EntityTemplate(new ContentProducer() {
				public void writeTo(OutputStream outstream) throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, charset);
					String resp = "<html><head><title>ERROR : NOT FOUND</title></head><body><center>"
							+ "<h1>FILE OR DIRECTORY NOT FOUND !</h1>"
							+ "</center><p>Sorry, file or directory you request not available<br />"
							+ "Contact your administrator<br /></p></body></html>";
					writer.write(resp);
					writer.flush();
				}
			});
			entity = dirEntity;
			response.setHeader("Content-Type", "text/html");
		}

		return entity;
	}

	/**
	 * 依次用多种编码解码文件名，找到存在的文件即返回；
	 * 都找不到时，用iso-8859-1取得byte[]后再用utf-8解码。
	 */
	public String getFilePathEcoding(String uri) {
		String filePath = "";
		String[] ecodings = new String[] { "UTF-8", "UTF-16", "GBK",
				"ISO-8859-1", "US-ASCII", "UTF-16BE", "UTF-16LE", "GBK2312",
				"unicode" };

		try {

			for (int i = 0; i < ecodings.length; i++) {
				filePath = URLDecoder.decode(uri, ecodings[i]);
				if (isFileExists(filePath)) {
					Log.e("CarNet", "ecoding : " + ecodings[i]);
					return filePath;
				}
			}
			filePath = new String(uri.getBytes("iso-8859-1"), "UTF-8");
			Log.e("CarNet", "filepath 222 : " + filePath);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		return filePath;

	}

	/**
	 * The path is checked as given; a relative path resolves against the process working
	 * directory.
	 */
	public boolean isFileExists(String path) {

		File file = new File(path);

		return file.exists();

	}

}
