/*
 * Plugs into MINA's stream handling: received buffers go to StreamIoHandler's own handling, and
 * processStreamIo, which gets each session's streams, does nothing with them.
 */
package com.elranex.carnet.wifisdk.activity;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.stream.StreamIoHandler;

public class MinaFileServer extends StreamIoHandler {

	@Override
	protected void processStreamIo(IoSession session,
			InputStream in, OutputStream out) {
		
	}
	
	@Override
	public void messageReceived(IoSession session, Object buf) {
		super.messageReceived(session, buf);
	}
	
}
