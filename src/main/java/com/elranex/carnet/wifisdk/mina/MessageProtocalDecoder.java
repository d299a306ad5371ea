/*
 * Splits a MINA byte buffer into frames and turns each complete frame into a request or response
 * bean, which is written to the decoder output. A frame is one tag byte, a four-byte length and
 * that many body bytes. decode first checks that the whole frame has arrived, then copies it out
 * and re-checks the copy with canDecode before parsing the body by tag. A partial frame puts the
 * position back where it started, so the same bytes are read again once more data arrives.
 */
package com.elranex.carnet.wifisdk.mina;

import com.elranex.carnet.wifisdk.mina.bean.MessageProtocal;
import com.elranex.carnet.wifisdk.mina.bean.MessageProtocalReq;
import com.elranex.carnet.wifisdk.mina.bean.MessageProtocalRes;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageProtocalDecoder {

	private Charset charset;

	public MessageProtocalDecoder(Charset charset) {
		this.charset = charset;
	}

	public void decode(IoSession session, IoBuffer buf, ProtocolDecoderOutput out) throws Exception {
		MessageProtocal absMP = null;
		if (buf.remaining() < 1 + 4) {
			return;
		}
		buf.mark();
		byte tag = buf.get();
		int length = buf.getInt();
		// Example: the header 01 00 00 00 05 needs five more bytes. With only three left, the
		// position is reset to the mark and nothing is emitted.
		if (length < 0 || buf.remaining() < length) {
			buf.reset();
			return;
		}
		byte[] bodyData = new byte[length];
		buf.get(bodyData);
		
		// The frame is copied into its own buffer so canDecode can read it without moving buf. A
		// frame whose tag is neither REQ nor RES fails that check, so its bytes are consumed and
		// nothing is written.
		IoBuffer tempBuf = IoBuffer.allocate(100).setAutoExpand(true);
		tempBuf.put(tag);
		tempBuf.putInt(length);
		tempBuf.put(bodyData);
		tempBuf.flip();
		
		// 校验协议是否正确
		if (canDecode(tempBuf)) {
			IoBuffer bodyBuf = IoBuffer.allocate(100).setAutoExpand(true);
			bodyBuf.put(bodyData);
			bodyBuf.flip();
			
			IoBuffer allBuf  = IoBuffer.allocate(100).setAutoExpand(true);
			allBuf.put(tag);
			allBuf.putInt(length);
			allBuf.put(bodyData);
			allBuf.flip();
			
			if (tag == Constant.REQ) {// 请求
				MessageProtocalReq req = new MessageProtocalReq();
				// A request body is a two-byte function code followed by the rest as text.
				short functionCode = bodyBuf.getShort();
				String content = bodyBuf.getString(charset.newDecoder());
				req.setFunctionCode(functionCode);
				req.setContent(content);
				absMP = req;
			} else if (tag == Constant.RES) {// 响应
				MessageProtocalRes res = new MessageProtocalRes();
				byte resultCode = bodyBuf.get();
				String content = bodyBuf.getString(charset.newDecoder());
				res.setResultCode(resultCode);
				res.setContent(content);
				absMP = res;
			}
			out.write(absMP);
			
		}

	}

	private boolean canDecode(IoBuffer buf) {
		// 协议头部长度: 1+4  （tag+length）
		boolean round = false;
		int protocalHeadLength = 1 + 4; 
		int remaining = buf.remaining();
		if (remaining >= protocalHeadLength) {
			byte tag = buf.get();
			if(tag == Constant.REQ || tag == Constant.RES){
				int length = buf.getInt();
				if (buf.remaining() >= length) {
					round = true;
				}
			}
		}
		return round;
	}

}
