/*
 * Gathers the player's shared definitions: message codes, state and mode enums, and the Info
 * record for one item. File loads audio and video lists through CarNetMediaDBHelper, sorting audio
 * with PinyinComparator. Utils produces bitmaps: artwork embedded in an ID3v2 tag, bundled default
 * pictures, and video thumbnails taken from the MediaStore or made from the file.
 */
package com.elranex.carnet.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.elranex.carnet.R;
import com.elranex.carnet.player.mp3.Mp3ReadId3v2;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

public class Media
{
	public static final int REFRESH_PROGRESS_EVENT=0x100;
	public static final int REFRESH_UI=0x101;
	public static final int SCAN_START=0x102;
	public static final int SCAN_SUCC=0x103;
	public static final int SCAN_FAIL=0x104;
	
	public enum FileState
	{
		NOFILE,INVALID,PREPARE,PLAYING,PAUSED,STOPPED
	}

	public static interface OnUpdate
	{
		public void refreshPlayList(List<Media.Info> playList);
		public void refreshPlayIndex(int index);
		public void refreshPlayProgress();
	}
	
	public static enum Type
	{
		Audio,MediaStore,Video;
	}
	
	public static enum PlayMode 
	{
		Random,Loop,Repeat;
	}
	
	/**
	 * One audio or video item. The field names appear unchanged as keys in the JSON that
	 * listToJson writes.
	 */
	public static class Info
	{
		public static final String KEY_MUSIC_DATA = "MusicData";
		private static final String KEY_MUSIC_ARITST = "MusicAritst";
		private static final String KEY_MUSIC_PATH = "MusicPath";
		private static final String KEY_MUSIC_TIME = "MusicTime";
		private static final String KEY_MUSIC_NAME = "MusicName";
		public String mName;
		public String mPath;
		public String mAritst;
		public Bitmap mIcon;
		public int mTime;
		public int mId;
		public int mAlbumId;
		public long mFileSize;
		public String mMime;
		public boolean mSelected;
		public String mSortLetters;
	}
	
	public static class File
	{
		private static final String TAG="Media";
		
		public static List<Info> getAudioFileList(Context activity)
		{
			CarNetMediaDBHelper mHelper=new CarNetMediaDBHelper(activity);
			List<Info> audioList=mHelper.getAudio();
			PinyinComparator pc=new PinyinComparator();
			// The list is sorted in place, and the same list object is returned; video lists are
			// returned unsorted.
			Collections.sort(audioList,pc);
			return audioList;	
		}

		public static List<Info> getVideoFileList(Context activity)
		{
			CarNetMediaDBHelper mHelper=new CarNetMediaDBHelper(activity);
			List<Info> videoList=mHelper.getVideo();
			return videoList;	
		}
	}
	
	public static class Utils
	{
		private static final String TAG="Media";
		private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
		private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
		private static Bitmap mCachedBit=null;
	
		/**
		 * Reads the image from the file's ID3v2 tag and decodes it. Any exception, such as a
		 * missing file or an unreadable tag, is swallowed and treated as no image. Bytes that do
		 * not decode also give null, which then selects the default picture only when allowdefault
		 * is true.
		 */
		public static Bitmap getArtwork(Context context, String stringPath, boolean allowdefault) {
			Bitmap bit = null;

			if (stringPath != null) {
				try {	        
					Mp3ReadId3v2 id3 = new Mp3ReadId3v2(new FileInputStream(stringPath));	
					id3.readId3v2(1024 * 100);                 	
					byte [] data = id3.getImg();
					if (data != null)
					{
						bit = BitmapFactory.decodeByteArray(data, 0, data.length, null);	
					}            
				}
				catch (Exception e) {}
			}

			if (bit == null)
			{
				if (allowdefault)
				{
					bit = getDefaultArtwork(context);
				}
				else
				{
					bit = null;
				}
			}
			return bit;
		}	
		
		/**
		 * Picks an integer decode divisor that keeps each side at or above target where possible.
		 * Example: w=1000, h=600, target=300 gives a candidate of max(3,2)=3. Width 1000/3=333
		 * stays, but height 600/3=200 is below 300, so the result is 2. A target of 0 throws
		 * ArithmeticException.
		 */
		public static int computeSampleSize(BitmapFactory.Options options,int target)
		{
	        int w = options.outWidth;
	        int h = options.outHeight;
	        int candidateW = w / target;
	        int candidateH = h / target;
	        int candidate = Math.max(candidateW, candidateH);
	        if (candidate == 0) {
	            return 1;
	        }
	        if (candidate > 1) {
	            if ((w > target) && (w / candidate) < target) {
	                candidate -= 1;
	            }
	        }
	        if (candidate > 1) {
	            if ((h > target) && (h / candidate) < target) {
	                candidate -= 1;
	            }
	        }
	        return candidate;			
		}	
			
		public static Bitmap getDefaultArtwork(Context context)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();	
			// RGB_565 stores each pixel in 2 bytes with no alpha channel.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;		
			return BitmapFactory.decodeResource(context.getResources(),
			R.drawable.local_media_default_music_pic, opts);
		}
		
		public static Bitmap getDefaultVideoThumb(Context context)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();	
			opts.inPreferredConfig = Bitmap.Config.RGB_565;		
			return BitmapFactory.decodeResource(context.getResources(),
			R.drawable.local_media_default_video_pic, opts);
		}

		public static Bitmap getVideoThumb(Context mediaContext,int id,String strFile)
		{
			String selection = MediaStore.Video.Thumbnails.VIDEO_ID+"=?";
			String[] selectionArgs=new String[]{id+""};
			
			String[] projection = {MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
			// The context must be an Activity, or the cast throws ClassCastException. The
			// MediaStore thumbnail table is searched by VIDEO_ID.
			Cursor cursor = ((Activity)mediaContext).managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					projection, selection, selectionArgs,null );
			
			if(cursor.moveToFirst()){
			    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
			    String imagepath = cursor.getString(column_index);
			    Bitmap tbmp=MediaStore.Video.Thumbnails.getThumbnail(mediaContext.getContentResolver(),id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			    return tbmp;
			}
			else
			{
				Bitmap tbmp=ThumbnailUtils.createVideoThumbnail(strFile,1);
	    		// extractThumbnail center-crops to 200x200 and returns null for a null input, so a
	    		// failed extraction falls back to the default video picture.
	    		tbmp = ThumbnailUtils.extractThumbnail(tbmp, 200, 200);
	    		if(tbmp==null)
	    		{
	    			tbmp=getDefaultVideoThumb(mediaContext);
	    		}
	    		return tbmp;
			}
		}
	}
}
