/*
 * Answers HTTP requests for the media library. List requests return a JSON array of audio or video
 * entries, and icon requests return a JPEG cover or thumbnail for one entry by index. The data
 * comes from MediaPlayerActivity's static lists and its live instance. handle picks the response
 * by URI prefix. Each response is an EntityTemplate whose writeTo runs only when the HTTP service
 * writes the body, so the lists are read at send time rather than when handle returns.
 */
package com.elranex.carnet.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class ServerHomeCommandHandler implements HttpRequestHandler  {
    private Context context = null;
    // State variable
    private String host = "localhost";

    public ServerHomeCommandHandler(Context ctx) {
    	context = ctx;
    	
    }

	/**
	 * Any selector other than "audio" yields the video list.
	 */
	private HttpEntity responseList(final String idx){
        HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException{
               OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
               List<Media.Info> list = idx.equals("audio")? MediaPlayerActivity.getAudioList()
            		   : MediaPlayerActivity.getVideoList();
               // A null or empty cached list falls back to a fresh scan through Media.File, using
               // the live activity as context.
               if (list == null || list.size() == 0 ){
            	   list = idx.equals("audio")?Media.File.getAudioFileList(MediaPlayerActivity.sActivity)
            			   :Media.File.getVideoFileList(MediaPlayerActivity.sActivity) ;
               }
               
               String resp = JsonUtils.listToJson(list);
               writer.write(resp);
               writer.flush();
           }
        });
        return entity;
	}
	
	/**
	 * Writes an empty body when the audio list is null or the index is at or past its end. A
	 * non-numeric id makes Integer.parseInt throw NumberFormatException while the body is being
	 * written.
	 */
	private HttpEntity responseAudioListIcon(final String id){
	        HttpEntity entity = new EntityTemplate(new ContentProducer() {
	            public void writeTo(final OutputStream outstream) throws IOException {
	                List<Media.Info> list = MediaPlayerActivity.getAudioList();
	                
	                if (list != null) {
	                	int index = Integer.parseInt(id);
	                	if (index < list.size()){
	    	    	        Bitmap bmp = Media.Utils.getArtwork(MediaPlayerActivity.sActivity, MediaPlayerActivity.getAudioList().get(index).mPath, true);
	    					ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    					// The JPEG is encoded at quality 100 into a buffer first, so the bytes
	    					// go out in one write.
	    					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    					outstream.write(baos.toByteArray());
	    	                outstream.flush();
	                	}
	                }
	            }
	        });
	        
	        return entity;
	}
	private HttpEntity responseVideoListIcon(final String id){
        HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException {
                List<Media.Info> list = MediaPlayerActivity.getVideoList();
                if (list != null){
                	int index = Integer.parseInt(id);
                	if (index < list.size()) {
                		String stringPath = MediaPlayerActivity.getVideoList().get(index).mPath;
                        Bitmap bmp = Media.Utils.getVideoThumb(MediaPlayerActivity.sActivity,index ,stringPath);
                        Bitmap resizeBmp = null;
                        int bmpWidth = bmp.getWidth();
                        int bmpHeight = bmp.getHeight();

                        // scale the thumbnail to 180x108
                        float scaleWidth = (float) 180 / bmpWidth;
                        // Width and height scale independently, so the aspect ratio is not kept: a
                        // 320x240 frame gives factors 0.5625 and 0.45 and becomes 180x108.
                        float scaleHeight = (float) 108 / bmpHeight;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        
                        // The filter flag true smooths the image while it is resampled.
                        resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
                                                            bmpHeight, matrix, true);
                        
                			ByteArrayOutputStream baos = new ByteArrayOutputStream();	
                			
                			resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                			outstream.write(baos.toByteArray());				
                        outstream.flush();
                	}
                }
            }
        });
        
        return entity;
	}
	
    public void handle(final HttpRequest req, final HttpResponse resp, final HttpContext httpContext)
            throws HttpException, IOException {
    	/* Parameter pre-processing */
    	host = req.getFirstHeader("Host").getValue();
    	String uriString = req.getRequestLine().getUri();
    	
        System.out.println("Host : " + host);
        
    	resp.setHeader("Content-Type", "text/html");
    	// The URI text after a fixed offset is passed on as the list selector or icon index. URIs
    	// matching none of the three prefixes get only the Content-Type header and no body.
    	if (uriString.startsWith("/list?")){
    		resp.setEntity(responseList(uriString.substring(9)));
    	} else if (uriString.startsWith("/audioIcon?")){
    		resp.setEntity(responseAudioListIcon(uriString.substring(14)));
    	} else if (uriString.startsWith("/videoIcon?")){
    		resp.setEntity(responseVideoListIcon(uriString.substring(14)));
    	}
    }
}
