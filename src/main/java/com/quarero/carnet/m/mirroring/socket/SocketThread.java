/*
 * A client thread whose subclasses act on each new connection through onConnected and whose owner
 * sends text through write from other threads. Each pass connects, calls onConnected, drains the
 * input unread until it ends or fails, then closes. write is synchronized and sends only while a
 * socket exists and reports connected. interrupt closes the live socket so that a blocked read
 * returns.
 */
package com.quarero.carnet.m.mirroring.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps reconnecting to one host and port, reading until end of stream, then waiting 10 seconds
 * before trying again, until it is interrupted.
 */
public class SocketThread extends Thread{

    private String mIp;
    private int mPort;
    private Socket mSocket;

    public SocketThread(){
    }

    /**
     * Must be called before start, since connect reads these fields.
     */
    public void setDest(String ip, int port){
        mIp = ip;
        mPort = port;
    }

    public synchronized void write(String msg) {
        // With no socket this is false, so messages written before the first connection or between
        // tries are dropped.
        if (isConnected()) {
            boolean socketConnected = mSocket.isConnected();
            Log.d("SocketThread", "write mSocket "+Boolean.toString(socketConnected));

            try {
                // A new writer wraps the stream on each call and is flushed but not closed,
                // because closing it would close the socket too.
                OutputStreamWriter out = new OutputStreamWriter(mSocket.getOutputStream());
                out.write(msg);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        InputStreamReader in = null;
        while (!isInterrupted()) {
            if (connect()) {
                // onConnected runs on this thread before the read loop, so a subclass can send its
                // first message there.
                onConnected();
                int ret;
                try {
                    in = new InputStreamReader(mSocket.getInputStream());
                    while(true){
                        // Incoming characters are only logged; the loop exists to detect end of
                        // stream, which read reports as -1.
                        ret = in.read();
                        Log.d("SocketThread", "run..."+Integer.toString(ret));
                        if (ret<0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                close();
            }

            try {
                // Also reached after a failed connect; an interrupt during the sleep ends the
                // thread at once.
                sleep(10 * 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean connect(){
        boolean connected = true;
        Log.d("SocketThread", "connecting...");
        try {
            InetSocketAddress addr = new InetSocketAddress(mIp, mPort);
            mSocket = new Socket();
            mSocket.setTcpNoDelay(true);
            // The connect attempt gives up after 1000 ms.
            mSocket.connect(addr, 1000);
            Log.i("SocketThread", "connected");
        } catch (IOException e) {
            connected = false;
            e.printStackTrace();
        }
        return connected;
    }

    private void close(){
        Log.d("SocketThread", "close...");
        try {
            mSocket.close();
            mSocket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Ends the loop: the thread stops at its next turn, and an open connection is closed now so
     * that its read returns.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        // A local copy is taken because the run thread may set mSocket to null meanwhile.
        Socket socket = mSocket;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onConnected(){

    }
    
    public boolean isConnected(){
    	boolean connected = false;
    	try {
    		// A null socket makes this throw, which is caught and read as not connected.
    		connected = mSocket.isConnected();
    	} catch (Exception e) {
    	}
    	return connected;
    }
}
