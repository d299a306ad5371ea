/*
 * Answers requests sent to the "MediaPlayer" endpoint by matching a prefix, and returns HTTP
 * entities that hold a JSON media list, an "ok"/"fail" existence check, or JPEG artwork and
 * thumbnails. Every entity is lazy: its body is written only when writeTo runs. It reads the
 * static audio and video lists cached in MediaPlayerActivity at that moment. A list request loads
 * those lists when they are empty, and the icon requests use positions in the same lists.
 * CommandRequest sends a single UDP datagram on its own thread.
 */
package com.elranex.carnet.player;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Log;

import com.elranex.carnet.CarNetApp;
import com.elranex.carnet.wifisdk.service.interf.IWifiReceiveDataListener;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;
import com.elranex.carnet.wifisdk.service.manager.TimaWifiProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

public class HttpHandler implements IWifiReceiveDataListener
{
	private TimaWifiProxy proxy;
	public Context mContext;
	
	public HttpHandler(Context context){
		mContext = context;
		// Registering under the name "MediaPlayer" routes that endpoint's requests to
		// requestCommand on this object.
		proxy = TimaProxyFactory.getInstance(context).registerTimaDataProxy("MediaPlayer", this);
	}

	@Override
	public  HttpEntity requestCommand(String command){

		HttpEntity entity = null;
			
		// The prefixes are tested in order, and each branch reads its argument from a fixed
		// offset. Here the argument is everything from index 22 on. A command shorter than its
		// offset makes substring throw StringIndexOutOfBoundsException, which is not caught.
		if (command.startsWith("/MediaPlayer?list:"))
		{
			String idx = command.substring(22);
			entity = responseList(idx);		
		}	
		else if (command.startsWith("/MediaPlayer?check:"))
		{		
			String fileID = command.substring(25);
			// A non-numeric id throws NumberFormatException straight out of requestCommand.
			int id = Integer.parseInt(fileID);
			String [] proj = 
				{MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID};
			
			String strFilePath="";
			
	        // openOrCreateDatabase creates the app-private "media.db" if it does not exist. The
	        // row is then looked up in its "audio" table by _id.
	        SQLiteDatabase db=mContext.openOrCreateDatabase("media.db", 0, null);
	        String args[]={""+id};
	        Cursor cursor=db.query("audio", null, "_id=?", args, null, null, null); 
	        if (cursor != null)
	        {
	        	// When nothing matches, totalCount is 0, so the loop never reads from the
	        	// unpositioned cursor and strFilePath stays "".
	        	cursor.moveToFirst();       
	            int fieldIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA); 
	            int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
	            int totalCount = cursor.getCount();
	            int counter = 0;
	            while (counter < totalCount)
	            {
	            	if(id == cursor.getInt(idIndex)){
	            		strFilePath=cursor.getString(fieldIndex);
	            		break;
	            	}
	            	cursor.moveToNext();
	            	counter++;
	            }
	            cursor.close();
	        }
			
			// The body is "fail" when no row matched or the stored path is empty, and "ok"
			// otherwise; the file itself is not opened.
			if (strFilePath.equals(""))
			{
				entity = new EntityTemplate(new ContentProducer() {
		            public void writeTo(final OutputStream outstream) throws IOException {
		                OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");  
		                String str = "fail";		                                                
		                writer.write(str);
		                writer.flush();  
		            }
		        });														
			}
			else
			{
				entity = new EntityTemplate(new ContentProducer() {
		            public void writeTo(final OutputStream outstream) throws IOException {
		                OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");  
		                String str = "ok";		                                                
		                writer.write(str);
		                writer.flush();  
		            }
		        });														
			}				
		}
		else if (command.startsWith("/MediaPlayer?audioIcon:"))
		{			
			String id = command.substring(26);
			entity = responseAudioListIcon(id);
		}
		else if (command.startsWith("/MediaPlayer?videoIcon:"))
		{			
			String id = command.substring(26);
			entity = responseVideoListIcon(id);
		}
		else if (command.startsWith("/MediaPlayer?albumIcon:"))
		{			
			String id = command.substring(26);
			entity = responseAlbumListIcon(id);
		}
			
		// An unrecognised command returns null.
		return entity;
	}	
  
    
	/**
	 * When the cached list is null or empty, it is reloaded from the database and stored back
	 * through the setter. For audio, the table is created and scanned first if it is missing. An
	 * idx other than exactly "audio" is treated as video. Icon requests index into the same cached
	 * lists.
	 */
	private  HttpEntity responseList(final String idx)
	{
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException {
                OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");  
                List<Media.Info> list = null;
				if (idx.equals("audio"))
				{
					list = MediaPlayerActivity.getAudioList();
				}
				else
				{
					list = MediaPlayerActivity.getVideoList();
				}
						
				if (list == null ||list.size() == 0)
				{
					if (idx.equals("audio"))
					{
						if(CarNetMediaDBHelper.tabIsExist(CarNetApp.getInstance().getApplicationContext(), "audio")){
							list = Media.File.getAudioFileList(mContext);
							MediaPlayerActivity.setAudioList(list);
							
						}else{
							CarNetMediaDBHelper.createMediaTable(CarNetApp.getInstance().getApplicationContext());
							CarNetMediaScanner cms=new CarNetMediaScanner();
					        CarNetMediaDBHelper cmdh=new CarNetMediaDBHelper(CarNetApp.getInstance().getApplicationContext());
					        cms.scan(cmdh);
					        list = Media.File.getAudioFileList(mContext);
							MediaPlayerActivity.setAudioList(list);
						}
					}
					else
					{
						list = Media.File.getVideoFileList(mContext);
						MediaPlayerActivity.setVideoList(list);
					}
				}
									
				// listToJson keeps only the audio MIME types and "video/*".
				String str = JsonUtils.listToJson(list);
                
                writer.write(str);
                writer.flush();  
            }
        });
        
		return entity;
	}
	
	/**
	 * The id is a position in the cached audio list, not a database id. If the list is null or the
	 * index is too large, nothing is written and the body is empty. A negative index passes the
	 * check, and get then throws.
	 */
	private HttpEntity responseAudioListIcon(final String id)
	{
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException {
            	List<Media.Info> list = MediaPlayerActivity.getAudioList();
				
				if (list != null)
				{
					int index = Integer.parseInt(id);
					if (index < list.size())
					{
						// Passing true makes getArtwork fall back to the default music picture
						// when the file has no embedded image.
						Bitmap albumPic = Media.Utils.getArtwork(mContext, MediaPlayerActivity.getAudioList().get(index).mPath, true);
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						albumPic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						
						outstream.write(baos.toByteArray());
						outstream.flush();
					}
				}									
            }
        });
        
		return entity;
	}
	
	/**
	 * Unlike the audio icon, this passes false, so a track with no embedded image gives an empty
	 * body instead of the default picture.
	 */
	private HttpEntity responseAlbumListIcon(final String id)
	{
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException {
            	List<Media.Info> list = MediaPlayerActivity.getAudioList();
				
				if (list != null)
				{
					int index = Integer.parseInt(id);
					if (index < list.size())
					{
						Bitmap albumPic = Media.Utils.getArtwork(mContext, MediaPlayerActivity.getAudioList().get(index).mPath, false);
						if (albumPic != null)
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							albumPic.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							outstream.write(baos.toByteArray());
							outstream.flush();
						}
					}				
				}									
            }
        });

		return entity;
	}
	
	private HttpEntity responseVideoListIcon(final String id)
	{
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream outstream) throws IOException {
            	List<Media.Info> list = MediaPlayerActivity.getVideoList();
				
				if (list != null)
				{
					int index = Integer.parseInt(id);
					if (index < list.size())
					{
						String stringPath = MediaPlayerActivity.getVideoList().get(index).mPath;
						
						Bitmap albumPic = Media.Utils.getVideoThumb(mContext, index, stringPath);
						
						// Scale the thumbnail to 180x108
						int bmpWidth = albumPic.getWidth();  
						int bmpHeight = albumPic.getHeight();    
						// Width and height are scaled separately, so the aspect ratio is not kept.
						// For example, a 200x200 thumbnail gets factors 0.9 and 0.54 and becomes
						// 180x108.
						float scaleWidth = 180/(float)bmpWidth;    
						float scaleHeight = 108/(float)bmpHeight;    

						Matrix matrix = new Matrix();    
						matrix.postScale(scaleWidth, scaleHeight);    

						Bitmap resizeBmp = Bitmap.createBitmap(albumPic, 0, 0, bmpWidth, bmpHeight, matrix, true);    
								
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

	@Override
	public void onSocketConnectStatus(int arg0) {
	}

	/**
	 * Sends dataString as one UDP datagram, with broadcast enabled, to peerAddress:peerPort, then
	 * closes the socket.
	 */
	public class CommandRequest extends Thread{
		private DatagramSocket udpSocket;
		private String dataString;
		private InetAddress peerAddress;
		private int peerPort;
		InetAddress getServerAddress() throws IOException {
		    WifiManager wifi = (WifiManager) CarNetApp.getInstance().getBaseContext().getSystemService(Context.WIFI_SERVICE);
		    DhcpInfo dhcp = wifi.getDhcpInfo();
		    if(dhcp == null) {
		        return null;
		    }
		    // The DHCP int holds the lowest byte first, so the loop fills quads from bit 0 upward.
		    // For example, 0x0101A8C0 gives the bytes 192, 168, 1, 1, which is 192.168.1.1. A null
		    // DhcpInfo returns null.
		    int broadcast = dhcp.serverAddress;
		    byte[] quads = new byte[4];
		    for (int k = 0; k < 4; k++)
		        quads[k] = (byte) ((broadcast >> k*8) & 0xFF);
		    return InetAddress.getByAddress(quads);
		}
		@Override
		public void run(){
			DatagramPacket udpPacket = null;
			try {
				udpSocket = new DatagramSocket();
				udpSocket.setBroadcast(true);
				byte[] data = dataString.getBytes();
				udpPacket = new DatagramPacket(data, data.length, peerAddress, peerPort);
			} catch (Exception e) {
				Log.e("Command", e.toString());
			}

			// Setup and send are caught separately, so a send failure is logged and close still
			// runs.
			try {
				udpSocket.send(udpPacket);
			} catch (Exception e) {
				Log.e("Command", e.toString());
			}
			udpSocket.close();
		}
	}
}
