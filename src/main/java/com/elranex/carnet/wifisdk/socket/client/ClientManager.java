/*
 * Connects to a line-based text server on a background thread, passes each received line to an
 * optional Android Handler and answers every line with a timestamped reply. connectServer starts
 * ConnectRunnable, which opens the socket and fills the shared socket, in and out fields.
 * sendInfo, isConnectServer and close read those fields, so they only work once that thread has
 * connected. Received lines reach the Handler as message what 0 with a trailing newline; set the
 * handler before lines arrive, or they are only logged.
 */
package com.elranex.carnet.wifisdk.socket.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarero.carnet.common.util.CarNetLog;
import com.quarero.carnet.common.util.DateUtil;
import com.elranex.carnet.wifisdk.socket.server.ServerManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientManager {
	/**
	 * Read by the reading thread for each line; while null, received lines are not forwarded.
	 */
	public  Handler mHandler;
	private Socket socket = null;
	private BufferedReader in = null;
	private PrintWriter out = null;
	public Context mContext ;
	public ClientManager(Context context){
		mContext = context;
	}

	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * A null or empty host starts no thread; each other call starts a new connection whose thread
	 * overwrites the shared fields.
	 */
	public void connectServer(String host){
		if(!TextUtils.isEmpty(host)){
			new Thread(new ConnectRunnable(host)).start();
		}

	}

	/**
	 * Closes reader, writer and socket in that order; the fields are null until a connect has
	 * succeeded, so this needs a prior successful connect.
	 */
	public void close(){
		try {
			in.close();
			out.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendInfo(String str) {
		// out is created with auto-flush, so each println goes to the socket at once; PrintWriter
		// reports write failures through checkError rather than by throwing.
		try {
			// 确保里面的内容可以打印出去
			out.println(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the socket has connected and its output side is not shut down; a peer that has
	 * gone away is not detected here and only shows as a null readLine.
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
	 * The loop ends when the socket is closed or the peer closes the connection; isFlag is never
	 * read.
	 */
	class ConnectRunnable implements Runnable {
		String ip ="";
		boolean isFlag = true;

		public ConnectRunnable(String host){
			ip = host;
		}

		@Override
		public void run() {
			try {
				socket = new Socket(ip, ServerManager.PORT);// 7100是和服务端关联的参数
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				// The greeting is the first line the server receives, sent before any read.
				sendInfo("客户端发来信息===" + DateUtil.getCurrentDateTime());
				while (!socket.isClosed()) {
					if (!socket.isClosed()) {
						if (isConnectServer()) {
							String content = null;
							// 从InputStream当中读取服务器端发送来的数据
							content = in.readLine();
							if (content != null) {
								CarNetLog.i("555===");
								// readLine strips the line terminator, so one newline is added
								// back before the text is logged and posted.
								String sendTime = content + "\n";
								CarNetLog.i(sendTime);
								if(mHandler!=null){
									Message msg = mHandler.obtainMessage(0, sendTime);
									mHandler.sendMessage(msg);
								}

								// One reply is written for every line received.
								sendInfo(System.currentTimeMillis()
										+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
										+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
										+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
										+ "来自客户端的数据来自客户端的数据来自客户端的数据");
							} else {
								// 对端已关闭连接
								CarNetLog.i("没有收到数据");
								// A null read means end of stream; breaking ends this thread but
								// leaves the socket open until close() is called.
								break;
							}
						} else {
							CarNetLog.i("没有连接");
						}
					} else {
						CarNetLog.i("socket关闭");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Reads from the connection that ConnectRunnable opened and does the same forward-and-reply
	 * step, but a null read is only logged and the loop keeps going. It ends only through an
	 * exception.
	 */
	class ClientConnectThread  extends Thread {
		String content = null;
		boolean isFlag = true;

		public ClientConnectThread(){
		}

		public void closeClientConnect(){
			isFlag = false;
		}

		@Override
		public void run() {
			super.run();

			try {
					// 从InputStream当中读取服务器端发送来的数据
					while (true) {
						content = null;
						if (!socket.isClosed()) {
							if (isConnectServer()) {
								content = in.readLine();
								if (content != null) {
									String sendTime = content + "\n";
									if(mHandler!=null){
										Message msg = mHandler.obtainMessage(0, sendTime);
										mHandler.sendMessage(msg);
									}

									sendInfo(System.currentTimeMillis()
											+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
											+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
											+ "来自客户端的数据来自客户端的数据来自客户端的数据来自客户端的数据"
											+ "来自客户端的数据来自客户端的数据来自客户端的数据");
								} else {
									CarNetLog.i("没有收到数据");
								}

							} else {
								CarNetLog.i("没有连接");
							}
						} else {
							CarNetLog.i("socket关闭");

						}
					}
			} catch (Exception e) {
				// Any exception, including one from a closed socket, ends the thread.
				CarNetLog.i(e.getMessage());
				e.printStackTrace();
			}

		}

	}
}
