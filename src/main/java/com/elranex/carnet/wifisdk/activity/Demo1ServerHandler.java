/*
 * Apache MINA session handler that prints each event of a server connection to standard output:
 * creation, opening, sent and received messages, idle, close and errors. Received messages are
 * turned into text with toString and printed with the client's remote address. Nothing is sent
 * back to the client.
 */
package com.elranex.carnet.wifisdk.activity;

import android.content.Context;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class Demo1ServerHandler extends IoHandlerAdapter{
	
	public Context mContext;
	
	public Demo1ServerHandler(Context context) {
		mContext = context;
	}

	public void sessionCreated(IoSession session) throws Exception {
		System.out.println("服务端与客户端创建连接");
	}

	public void sessionOpened(IoSession session) throws Exception {
		System.out.println("服务端与客户端连接打开");
	}
	
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		String str = message.toString();
		System.out.println("服务端接收到的数据为：" + str+"客户端ip："+session.getRemoteAddress());
	}
	
	// 用户名匹配返回1，否则返回0
	public int login(String username){
		int result = 0;
		String user = "sysadmin";
		// The comparison is called on the fixed name, so a null username returns 0 instead of
		// throwing.
		if(user.equals(username)){
			result = 1;
		}
		return result;
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		System.out.println( "服务端发送信息成功");
	}

	public void sessionClosed(IoSession session) throws Exception {
		System.out.println( "服务端连接已经失效");
	}

	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		System.out.println( "服务端进入空闲状态...");
	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		System.out.println( "服务端发送异常...");
		cause.printStackTrace();
	}

}
