/*
 * Loads one audio item's artwork off the main thread and shows it in an ImageView. Local mode
 * reads artwork through Media.Utils for the list entry at mIndex; network mode downloads it from
 * the server's audioIcon endpoint. onPostExecute then falls back to default artwork, skips views
 * whose tag now names another index, scales to 108 by 108 and caches the result in that entry's
 * mIcon.
 */
package com.elranex.carnet.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncTaskAudioImageLoad extends AsyncTask<String, Integer, Bitmap> {
	private final String TAG = "AsyncTask";
	private ImageView image = null;
	private String mPath;
	private int mIndex;
	private boolean mFromNet;
	private MediaPlayerActivity mActivity;

	public AsyncTaskAudioImageLoad(MediaPlayerActivity activity, ImageView img, int id,
			boolean fromNet) {
		image = img;
		mIndex = id;
		mActivity = activity;
		mFromNet = fromNet;

	}
	/***
	 * 从服务器获取图片
	 * @param url  图片的地址
	 * @return bitmap
	 */
	public Bitmap getHttpGetBitmap(String url){
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse httpResp;
		HttpEntity httpEntity;
		InputStream is ;
		Bitmap bitmap=null;
		try {
			httpClient=new DefaultHttpClient();
			httpGet=new HttpGet(url);
			httpResp=httpClient.execute(httpGet);

			// Only a 200 response is decoded; any other status or a caught exception yields null.
			if (httpResp.getStatusLine().getStatusCode()==200) {
				httpEntity=httpResp.getEntity();
				is=httpEntity.getContent();
				bitmap=BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
			bitmap = null;
		}
		return bitmap;
	}
	

	
	void start(String  path) {
		execute(path);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    Bitmap bitmap = null;
	    String iconLink;
		if(!mFromNet){
		    iconLink = params[0];
    		// Local mode returns null early unless the view exists and its tag still equals
    		// mIndex, so stale loads skip the artwork read.
    		if (null == image) return null;		
    		if (image.getTag() == null) return null;	
    		int tag = (Integer) image.getTag();
    		if (tag != mIndex) return null;
    		List<Media.Info> list = MediaPlayerActivity.getAudioList();
    		// With no audio list yet, default artwork is used instead of indexing into the list.
    		if (list == null) {
    		    bitmap = Media.Utils.getDefaultArtwork(mActivity);
    		} else {
    		    bitmap = Media.Utils.getArtwork(mActivity, list.get(mIndex).mPath, true);
    		}
			return bitmap;
		}else{
		    iconLink = params[0];
			// Network mode ignores the path argument and requests by index, e.g. index 3 gives
			// getServerAddress() + /audioIcon?id=3.
			String url = MediaPlayerActivity.getServerAddress() +"/audioIcon?id="+( mIndex);
			return getHttpGetBitmap(url);
		}
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if(image!=null){
			if (bm == null) {
				bm = Media.Utils.getDefaultArtwork(this.mActivity);
			}
			
		    // The result is dropped when there is no audio list, mIndex is past its end, or the
		    // tag no longer matches, so a stale task never writes into another entry.
		    if(MediaPlayerActivity.getAudioList()!=null){
		        if(mIndex < MediaPlayerActivity.getAudioList().size()){
	    		     int tag = (Integer) image.getTag();
	    		     if (tag != mIndex) {
	    		         return;
	    		     }
		        }else{
		            return;
		        }
		    }else{
		        return;
		    }
			
			// Scale factors stretch any size onto 108x108 without keeping aspect ratio, e.g.
			// 216x432 gives 0.5 and 0.25.
			int Scalwidth = 108;
			int Scalheight = 108;
		    int width = bm.getWidth();
		    int height = bm.getHeight();
		    // 计算缩放比例
		    float scaleWidth = ((float) Scalwidth) / width;
		    float scaleHeight = ((float) Scalheight) / height;
		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);
		    Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			MediaPlayerActivity.getAudioList().get(mIndex).mIcon= resizeBmp;
			image.setImageBitmap(resizeBmp);
		}
	
		super.onPostExecute(bm);
	}
}
