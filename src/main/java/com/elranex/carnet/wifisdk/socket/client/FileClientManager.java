package com.elranex.carnet.wifisdk.socket.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.CarNetLog;
import com.elranex.carnet.wifisdk.socket.server.FileServerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileClientManager {
	private Socket socket = null;
	public  Handler mHandler;
	public Context mContext ;
	/**
	 * Kept so sendFile can wait for the connect attempt; each connectServer call replaces it.
	 */
	ConnectThread mConnectThread;
    DataInputStream in = null;
    DataOutputStream out = null;
    

	public FileClientManager(Context context){
		mContext = context;
	}

	public void setHandler(Handler handler){
		mHandler = handler;
	}

	public void connectServer(String host){
		if(!TextUtils.isEmpty(host)) {
			mConnectThread = new ConnectThread(host);
			mConnectThread.start();
		}
	}

	/**
	 * Blocks the caller until the connect thread has ended, which happens right after connecting
	 * because its loop does not run. out stays null if connecting failed, and then nothing is
	 * sent. An interrupt during the wait restores the interrupt flag and drops the send.
	 */
	public void sendFile(String filePath){
		if(mConnectThread!= null){
			try {
				mConnectThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			if(out != null){
				mConnectThread.sendFile(filePath);
			}
		}
	}

	/**
	 * Closing the socket also closes its streams; socket is null until a connect has succeeded.
	 */
	public void close(){
		try {
            socket.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false once sendFile has shut down the output side.
	 */
	public boolean isConnectServer(){
		boolean isConnect = false;
		if(socket.isConnected()){
			if(!socket.isOutputShutdown()){
				isConnect= true;
			}
		}
		return isConnect;
	}
	
	/**
	 * 更新界面显示
	 */
	public void handlerUI(String str){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(0, str);
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * The receive loop starts with isContinue false, so it never runs; the connection stays open for
	 * sendFile until close() (or closes here when connecting fails).
	 */
	class ConnectThread  extends  Thread {
		String ip ="";
		BufferedOutputStream fo = null;

		public ConnectThread(String host){
			ip = host;
		}

		@Override
		public void run() {
	    	try {
	    		boolean isContinue = false;
	    		// The Socket constructor blocks this thread until connected or until it throws.
	    		socket = new Socket(ip, FileServerManager.PORT);// 建立socket
	    		CarNetLog.i("连接服务端成功");
	            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	            out = new DataOutputStream(socket.getOutputStream());


	            while(isContinue){
	            	if(!socket.isClosed()&&isConnectServer()){
	            		CarNetLog.i("开始接受文件");
	            		handlerUI("开始接受文件");
	            		 String pathName = ConfigBase.CARNET_SD_FOLDER + "/temp.png";
	            		  fo = new BufferedOutputStream(new FileOutputStream(new File(pathName)));
	            		  String content = in.readLine();
                          if (content!= null) {
                            CarNetLog.i(content);
                            //通过解码把接收到的数据转换回二进制流文件
                            byte[]  bt= Base64.decode(content, Base64.DEFAULT);
                            fo.write(bt);
                           }
                          handlerUI("接收完成");
                          CarNetLog.i("接收完成，文件存为" +pathName+"\n");
	            	}

	            }

	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        	// A socket that opened before stream setup failed is closed here; out then stays
	        	// null, so sendFile sends nothing.
	        	try {
	        		if(socket!=null){
	        			socket.close();
	        		}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	        }
	    	
		}
		/**
		 * Wire format: writeUTF sends a two-byte length and the name in modified UTF-8, writeLong
		 * sends eight big-endian bytes, then the file bytes follow with no terminator. A path that
		 * is missing or is a directory is only logged.
		 */
		public void sendFile(String filePath){
		    	File file = new File(filePath);
		    	if(file.exists()&&file.isFile()){
		    		String fileName = file.getName();
		    		long fileLength = file.length();
					handlerUI("开始传输");
			    	FileInputStream inputStream = null;
					try {
						inputStream = new FileInputStream(file);
						out.writeUTF(fileName);
			    		out.writeLong(fileLength);
			    		// 20 KiB buffer: a 50,000-byte file goes out in writes of 20480, 20480 and
			    		// 9040 bytes.
			    		byte[] bytes = new byte[1024 * 20];
						int length = 0;
						while ((length = inputStream.read(bytes, 0, bytes.length)) != -1) {
							out.write(bytes, 0, length);
						}
						out.flush();
						// Half-closes the socket, so the server reads end of stream after the last
						// byte while input stays open; later writes on this socket throw
						// IOException.
						socket.shutdownOutput();
						handlerUI("文件传输完成 ");
						CarNetLog.i("文件传输完成");
					} catch (IOException e) {
						e.printStackTrace();
					}
		    		
		    	}else{
					CarNetLog.i("文件不存在");
		    	}
			
		}


	}
    

    
  }
