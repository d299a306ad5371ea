/*
 * Converts values and media item lists to JSON text using the org.json classes.
 */
package com.elranex.carnet.player;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * null gives an empty quoted string, and a String or Integer is quoted, so 5 becomes "5" in
	 * quotes. Any other type gives an empty string, which is not valid JSON.
	 */
	public static String objectToJson(Object object) {
		StringBuilder json = new StringBuilder();
		if (object == null) {
			json.append("\"\"");
		} else if (object instanceof String || object instanceof Integer) {
			json.append(JSONObject.quote(object.toString()));
		} 
		return json.toString();
	}
	
	/**
	 * A null list throws NullPointerException. Each accepted item becomes an object with eight
	 * keys that match the Info field names. A JSONException drops only that item, and the rest are
	 * still added.
	 */
	public static String listToJson(List<Media.Info> list){
		JSONArray json = new JSONArray();
		Iterator<Media.Info> it =  list.iterator();
        while (it.hasNext()) {
            Media.Info info = it.next();
            
            // Only these audio MIME types and the video rows' "video/*" are serialized; every
            // other entry is silently skipped. A null mMime throws a NullPointerException.
            if(info.mMime.equals("audio/mp4") || info.mMime.equals("audio/mpeg") || info.mMime.equals("audio/x-mpeg")
            		||info.mMime.equals("audio/*") || info.mMime.equals("video/*")){
            	try {
					JSONObject jo = new JSONObject();
					jo.put("mName", info.mName);
					jo.put("mTime", info.mTime);
					jo.put("mPath", info.mPath);
					jo.put("mAritst", info.mAritst);
					jo.put("mId", info.mId);
					jo.put("mAlbumId", info.mAlbumId);
					jo.put("mFileSize", info.mFileSize);
					jo.put("mMime", info.mMime);
					json.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
        return json.toString();
	}	
}
