/*
 * Loads one video thumbnail off the main thread, either locally through Media.Utils.getVideoThumb
 * with the index and path, or over HTTP from the server's videoIcon endpoint. onPostExecute
 * substitutes the default thumbnail for null, drops results whose ImageView tag no longer equals
 * mIndex, scales to 180 by 108 and caches the bitmap in the video list entry before showing it.
 */
package com.elranex.carnet.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncTaskVideoImageLoad extends AsyncTask<String, Integer, Bitmap> {
	private ImageView image = null;
	private String mPath;
	private int mIndex;
	private boolean mFromNet;
	private MediaPlayerActivity mActivity;

	public AsyncTaskVideoImageLoad(MediaPlayerActivity activity, ImageView img, int id, boolean fromNet) {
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

			if (httpResp.getStatusLine().getStatusCode()==200) {
				httpEntity=httpResp.getEntity();
				is=httpEntity.getContent();
				bitmap=BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (ClientProtocolException e) {
			// Network errors are reported by toast, and the method still returns null.
			showToast("ClientProtocolException");

		} catch (IOException e) {
			bitmap = null;
			showToast("IOException");
		}
		return bitmap;
	}

	// Toast 需在主线程显示
	private void showToast(final String text) {
		// doInBackground runs on a worker thread, so the toast is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	
	void start(String  path) {
		execute(path);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    Bitmap icon;
	    String iconLink;
		if(!mFromNet){
		    iconLink = params[0];
			icon = Media.Utils.getVideoThumb(mActivity, mIndex, iconLink);
		}else{
		    iconLink = params[0];
			// Network mode requests by index only, e.g. index 5 gives getServerAddress() +
			// /videoIcon?id=5.
			String url = MediaPlayerActivity.getServerAddress() +"/videoIcon?id="+( mIndex);
			icon = getHttpGetBitmap(url);
		}
		return icon;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if(image!=null){
		    if (bm == null) {
		        bm = Media.Utils.getDefaultVideoThumb(this.mActivity);
		    }

		    // The tag must hold an Integer here; a different index means the view now shows
		    // another item, so the result is discarded.
		    int tag = (Integer) image.getTag();
		    if (tag != mIndex) {
		    	super.onPostExecute(bm);
		        return;
		    }

		    Bitmap real;
		    int Scalwidth = 180;
		    int Scalheight = 108;
		    int width = bm.getWidth();
		    int height = bm.getHeight();
		    // A bitmap already 180x108 is used as is; otherwise it is stretched, e.g. 360x216
		    // scales by 0.5 both ways.
		    if (width == Scalwidth && height == Scalheight) {
		        real = bm;
		    } else {
		        float scaleWidth = ((float) Scalwidth) / width;
		        float scaleHeight = ((float) Scalheight) / height;
		        Matrix matrixw = new Matrix();
		        matrixw.postScale(scaleWidth, scaleHeight);
		        real = Bitmap.createBitmap(bm, 0, 0, width, height, matrixw, true);
		    }
		    
			List<Media.Info> list = MediaPlayerActivity.getVideoList();
			// A missing list or an out-of-range index drops the result rather than throwing.
			if (list == null || mIndex >= list.size()) {
				super.onPostExecute(bm);
				return;
			}
			
			list.get(mIndex).mIcon= real;
			image.setImageBitmap(real);
		}
		
		super.onPostExecute(bm);
	}
}
