/*
 * Runs a TCP file server on port 7101: createServer binds the listening socket and starts a thread
 * that accepts connections, giving each one its own ServiceSocket thread. Each session receives
 * one file framed as a UTF name, a long length and raw bytes up to end of stream, and writes it
 * under ConfigBase.CARNET_SD_FOLDER. sendFile pushes a file with the same framing over the most
 * recently accepted session. Progress strings go to the optional Handler as message what 1.
 */
package com.elranex.carnet.wifisdk.socket.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.CarNetLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class FileServerManager {


	public Handler mHandler;
	private ServerSocket server = null;
	public Context mContext;
	/**
	 * Holds only the most recently accepted session; each accept overwrites it, and sendFile
	 * targets it.
	 */
	ServiceSocket mServiceSocket;
	public static final int PORT = 7101;

	
	public FileServerManager(Context ctx) {
		this.mContext = ctx;
	}
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	
	/**
	 * Loops until close() shuts the listening socket; accept then throws, the exception is printed
	 * and the isClosed check ends the loop.
	 */
	Runnable AcceptRunnable = new Runnable() {

		Socket client = null;
		@Override
		public void run() {
			while (!server.isClosed()) {
				try {
					client = server.accept();
					mServiceSocket = new ServiceSocket(client);
					mServiceSocket.start();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

	};
	
	/**
	 * Must run before close() or the accept loop, since server stays null until the ServerSocket
	 * binds here; if binding fails no accept thread starts.
	 */
	public void createServer() {
		try {
			server = new ServerSocket(PORT);
			CarNetLog.i("命令传输socket服务端启动"); 
			new Thread(AcceptRunnable).start();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the listening socket is closed; sessions already accepted keep running until their
	 * peers end them.
	 */
	public void close() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendFile(String paths) {
		

		if (mServiceSocket != null) {
			mServiceSocket.sendFile(paths);
		}
	}
	class ServiceSocket extends Thread {

		private Socket socket;
		boolean isContinue = true;
		
		BufferedOutputStream fo=null;
		
		DataInputStream in;
		DataOutputStream out;

		public ServiceSocket(Socket socket) {
			this.socket = socket;
			try {
				in = new DataInputStream(
						new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Becomes false once shutdownOutput has run on this socket, for example after sendFile on
		 * this session.
		 */
		public boolean isConnectServer() {
			boolean isConnect = false;
			if(socket.isConnected() && (!socket.isOutputShutdown())) {
				isConnect = true;
			}
			return isConnect;
		}
		@Override
		public void run() {
			super.run();
			String filename = ConfigBase.CARNET_SD_FOLDER;
			try {
				// Receives one file: name, length, then the content until the peer closes the stream
				while (!socket.isClosed() && isConnectServer()) {

					String name = in.readUTF();
					long len = in.readLong();
					// filename starts as the base folder, so after one pass it is base plus
					// separator plus name; the break below keeps it from growing further.
					filename += File.separator + name;
					CarNetLog.i("name: " + name + "长度 : " + len + "\n");

					handlerUI("开始接受文件");

					
					File target = resolveInside(ConfigBase.CARNET_SD_FOLDER, filename);
					fo =  new BufferedOutputStream(new FileOutputStream(target));
					byte[] buf = new byte[1024];
					int i = 0;
				
					
					// The declared len is only logged; reading stops at end of stream, so the peer
					// must close or shut down its output, as sendFile does.
					while ((i = in.read(buf, 0, buf.length)) != -1) {
						fo.write(buf, 0, i);
					
					}
					
					fo.flush();
					fo.close();
					
					handlerUI("接收完成");
					System.out.println("接收完成，文件存为" + filename + "\n");
					// The session ends after one file; finally then closes both streams and the
					// socket.
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
					in.close();
					socket.close();
				} catch (IOException e) {
					System.out.println(new Date().toString() + ":"
							+ e.toString());
				}
			}
		}
		
		/**
		 * Canonicalises both paths and requires the target to lie under base; the added trailing
		 * separator stops a sibling such as /a/bc from matching base /a/b, and a name like ../c
		 * under /a/b resolves to /a/c and is rejected with IOException.
		 */
		private File resolveInside(String base, String path) throws IOException {
			String basePath = new File(base).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			File target = new File(path).getCanonicalFile();
			if (!target.getPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + path);
			}
			return target;
		}

		public void sendFile(String path) {
				FileInputStream fis = null;
				String name;
				long len ;
				File file = new File(path);
				// A missing path or a directory is logged and nothing is sent.
				if (file.exists() && file.isFile()) {
					name = file.getName();
					len = file.length();
			
					if(mHandler!=null){
							Message msg = mHandler.obtainMessage(1,"开始传输 : " + name);
							mHandler.sendMessage(msg);											
					}
				} else {
					CarNetLog.i("文件不存在");
					return;
				}
				try {
					fis = new FileInputStream(file);
					out.writeUTF(name);
					out.writeLong(len);
					int BUFFER_SIZE = 20*1024;
					int readSize = 0;
					byte[] buf = new byte[BUFFER_SIZE];
					while ((readSize = fis.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, readSize);
					}
					out.flush();
					// Half-closes the socket so the receiver's read loop sees end of stream; this
					// session cannot send another file afterwards.
					socket.shutdownOutput();
					 
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage(1,"文件传输完成 : ");
						mHandler.sendMessage(msg);
					}
					CarNetLog.i("文件传输完成");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}
	
	}
	
	/**
	 * Returns the text after the last dot: report.tar.gz gives gz, .bashrc gives bashrc, and noext
	 * or a trailing dot gives the empty string; null and the empty string are returned unchanged.
	 */
	public static String getSuffix(String filename) {
		String suffix = filename;
		int pos = 0;
		if (filename != null && filename.length() > 0) {
			pos = filename.lastIndexOf('.');
			if ((pos > -1) && (pos < (filename.length() - 1))) {
				suffix = filename.substring(pos + 1);
			} else {
				suffix = "";
			}
		}
		return suffix;
	}
	
	/**
	 * Posts str as message what 1, the same code sendFile uses; does nothing when no Handler is
	 * set.
	 */
	public void handlerUI(String str) {
		if(mHandler != null) {
			Message msg = mHandler.obtainMessage(1, str);
			mHandler.sendMessage(msg);
		}

	}


	
}
