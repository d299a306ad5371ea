/*
 * Streams an audio file chosen by numeric ID over HTTP, with support for a single byte range.
 * handle takes the ID from the URI and looks up its path in the audio table of the app's private
 * media.db. It answers with the whole file, a 206 partial body when a Range header is present, or
 * an HTML not-found page. getEntityFromUri and getFilePathEcoding resolve a URL-encoded path to a
 * file, trying several charsets before a final ISO-8859-1 to UTF-8 reinterpretation.
 */
package com.elranex.carnet.wifisdk.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class ServerScanRequestHandler implements HttpRequestHandler {

	private Context mContext = null;
	public ServerScanRequestHandler(Context context){
		mContext = context;
	}

	public void handle(HttpRequest req, HttpResponse response, HttpContext arg2)
			throws HttpException, IOException {
		Header[] headers = req.getHeaders("Range");
		String uriString = req.getRequestLine().getUri();
		// Example: "/scan/42" gives 42. Anything after the prefix that is not an integer throws
		// NumberFormatException out of handle.
		uriString = uriString.substring(6);//去掉"/scan/"路由前缀，获得音频ID
		int index = Integer.parseInt(uriString);
        // These column names are only used to find column indexes; the query itself selects all
        // columns.
        String[] proj = {
        		MediaStore.Audio.Media.DATA, //绝对路径
        		MediaStore.Audio.Media._ID
        		};
        
        String path="";
        
        SQLiteDatabase db = mContext.openOrCreateDatabase("media.db", mContext.MODE_PRIVATE, null);
        // The row is fetched by _id, and the loop re-checks each row's ID before taking its path.
        // With no rows the loop never runs, path stays "", and the not-found page is sent.
        Cursor cursor = db.query("audio", null, "_id=?", new String[]{index+""}, null, null, null);
        if (cursor != null) {
        	cursor.moveToFirst();
            int colPathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA); // 绝对路径
            int colIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID); // 歌曲的ID
            int fileNum = cursor.getCount();
    		for (int counter = 0; counter < fileNum; counter++) {
    			if(index == cursor.getInt(colIdIndex)){
    				path = cursor.getString(colPathIndex);
    				break;
    			}
    			cursor.moveToNext();
    		}
    		cursor.close();
        }
		File file = new File(path);
		
		HttpEntity entity;
		if (file.exists() && file.isFile()) {
			// Fallback content type, replaced by a type guessed from the file name. A guess that
			// throws is ignored.
			String contentType = "Audio/*";
			try{
				contentType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
			}catch(Exception e){
			}
			// Only the first Range header is read, and only one range within it.
			if(headers != null && headers.length >= 1){//range字段为空时就用整个文件流输出，否则截取相应的文件流输出
				
				String rangeValue = headers[0].getValue();
				// After "bytes=" is removed, the position of '-' picks the branch. If '-' is the
				// last character the range is open, as in "100-"; otherwise it is closed, as in
				// "100-199".
				String temp = rangeValue.replaceAll("bytes=", "");
                int indexa = temp.indexOf('-');
                long contentLength = 0;
                long pastLength = 0;
                long fileLength = file.length();
                if(indexa == (temp.length() -1)){
	                String fromPos = temp.substring(0, temp.indexOf('-'));
	                String endPos = temp.substring(temp.indexOf('-') + 1, temp.length());
		            pastLength = Long.parseLong(fromPos.trim());

		            if("".equals(endPos)){
		            	// Example: with a 1000-byte file, "100-" gives contentLength 900 and
		            	// Content-Range "bytes 100-999/1000".
		            	contentLength = fileLength - pastLength;
		            }
		            else{
		            	contentLength = Long.parseLong(endPos) - pastLength + 1;
		            }
	                String contentRange = new StringBuffer("bytes ").
	                	    append(new Long(pastLength).toString()).
	                	    append("-").
	                	    append(new Long(pastLength + contentLength - 1).toString()).
	                	    append("/").
	                	    append(new Long(fileLength).toString()).
	                	    toString();
                    response.setHeader("Content-Range", contentRange); 
		            response.setHeader("Content-Type", contentType);
		            response.setHeader("Accept-Ranges", "bytes");
	                response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);//206
	                FileInputStream fileInputStream = new FileInputStream(file);
	                // skip positions the stream at the range start, and the entity length caps how
	                // many bytes are sent.
	                fileInputStream.skip(pastLength);
	                entity = new InputStreamEntity(fileInputStream, contentLength);
                }
                else{
	                String fromPos = temp.substring(0, temp.indexOf('-'));
	                String endPos = temp.substring(temp.indexOf('-') + 1, temp.length());
	                pastLength = Long.parseLong(fromPos.trim());
	                // Example: "100-199" gives pastLength 100 and contentLength 100. Content-Range
	                // echoes the requested text, here "bytes 100-199/1000".
	                contentLength = Long.parseLong(endPos) - pastLength + 1;
	                String contentRange = "bytes " + temp + "/" + new Long(fileLength).toString();
                    response.setHeader("Content-Range", contentRange); 
		            response.setHeader("Content-Type", contentType);
		            response.setHeader("Accept-Ranges", "bytes");
	                response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);//206
	                FileInputStream fileInputStream = new FileInputStream(file);
	                int length = fileInputStream.available();
	                fileInputStream.skip(pastLength);
	                entity = new InputStreamEntity(fileInputStream, contentLength);
                }
			}
			else{
				// Without a Range header, the whole file is streamed with its full length and the
				// default status.
				long file_len = file.length();
				FileInputStream fileInputStream = new FileInputStream(file);
				entity = new InputStreamEntity(fileInputStream,file_len);
				response.setHeader("Content-Type", contentType);
			}

		} else {
			// For a missing file or a directory, a minimal HTML not-found page is written as
			// UTF-8.
			entity = new EntityTemplate(new ContentProducer() {
				public void writeTo(final OutputStream outstream) throws IOException {
					OutputStreamWriter writer = new OutputStreamWriter(
							outstream, "UTF-8");
					String resp = "<html><head><title>ERROR : NOT FOUND</title></head><body></body></html>";
					writer.write(resp);
					writer.flush();
				}
			});
			response.setHeader("Content-Type", "text/html");
		}
		response.setEntity(entity);
	}
	
	/**
	 * Resolves a URL-encoded path to an entity. "" or "/" becomes "/", a directory, and gets the
	 * not-found page. Otherwise the URL-decoded path is used, or getFilePathEcoding's result when
	 * the decoded path does not exist.
	 */
	private HttpEntity getEntityFromUri(String uri, HttpResponse response, Long range) {

		Log.e("CarNet", "filepath 111 : "+uri);
		String filePath = "";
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
		// Only existing regular files are sent, as a FileEntity typed from the file name.
		if (file.exists() && file.isFile()) {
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
				"GBK2312", "unicode"
		};
		// Returns the first charset's decoding that names an existing path. An
		// UnsupportedEncodingException stops the loop and returns the previous attempt's result,
		// or "" if it comes on the first charset.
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
			// If no charset matched, the raw URI's characters are read back as ISO-8859-1 bytes
			// and decoded as UTF-8, without checking that the result exists.
			filepath = new String(uri.getBytes("iso-8859-1"), "UTF-8");
			Log.e("CarNet", "filepath 222 : "+filepath);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return filepath;
	}

	/**
	 * True for any existing path, whether a directory or a file.
	 */
	public boolean isFileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

}
