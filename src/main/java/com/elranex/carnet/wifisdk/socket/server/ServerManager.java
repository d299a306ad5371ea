/*
 * Runs a line-based TCP command server on port 7100: startServer binds the socket and starts an
 * accept thread, which records every client in mList and gives it a ServiceSocket thread. Each
 * session logs each received line, forwards it to the optional Handler as message what 1, and
 * answers with one line holding the current time in milliseconds and a fixed text. close() shuts
 * the listener and the latest session only.
 */
package com.elranex.carnet.wifisdk.socket.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.util.CarNetLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ServerManager {

	// ////////////命令相关//////////////////
	public Handler mHandler;
	private ServerSocket server = null;
	public Context mContext;
	/**
	 * Only the newest session; each accept overwrites it, so close() cannot reach earlier ones.
	 */
	ServiceSocket mServiceSocket;
	/**
	 * Every accepted socket is added here; nothing in this class removes them.
	 */
	private List<Socket> mList = new ArrayList<Socket>();
	public static final int PORT = 7100;

	public ServerManager(Context context) {
		this.mContext = context;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	//////////////命令传输socket服务端//////////////////
	Runnable AcceptRunnable = new Runnable() {

		Socket client = null;
		@Override
		public void run() {
			while (!server.isClosed()) {
				try {
					client = server.accept();
					mList.add(client);
					mServiceSocket = new ServiceSocket(client);
					mServiceSocket.start();
						
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	};

	public void startServer() {
		try {
			server = new ServerSocket(PORT);
			CarNetLog.i("命令传输socket服务端启动");
			new Thread(AcceptRunnable).start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void close() {
		try {
			server.close();
			if (mServiceSocket != null) {
				mServiceSocket.closeServiceSocket();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class ServiceSocket extends Thread {

		private Socket socket;
		private BufferedReader in = null;
		PrintWriter pout = null;
		private String receiveMsg = "";
		
		boolean isflag = true;
		
		public ServiceSocket(Socket socket) {
			this.socket = socket;
			try {
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				// Auto-flush is on, so each println in sendInfo is sent at once; PrintWriter
				// reports write errors only through checkError, not by throwing.
				pout = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}

		@Override
		public void run() {
			
			receiveMsg = null;
			try {
				while (isflag) {

					// readLine blocks until a full line arrives; null means the peer ended the
					// stream.
					if ((receiveMsg = in.readLine()) != null) {

						CarNetLog.i(receiveMsg);
						
						if(mHandler!=null){
							Message msg = mHandler.obtainMessage(1,receiveMsg);
							mHandler.sendMessage(msg);
						}

						sendInfo(System.currentTimeMillis()
										+ "来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据"
										+ "来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据来自服务端的数据");
						
					} else {
						// peer closed the connection
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		public void sendInfo(String value) {
			if (value != null) {
				try {
					pout.println(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Closing in makes a blocked readLine throw, so run exits through its finally; isflag is
		 * cleared only if both closes succeed.
		 */
		public void closeServiceSocket() {
			try {
				in.close();
				socket.close();
				isflag =false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
