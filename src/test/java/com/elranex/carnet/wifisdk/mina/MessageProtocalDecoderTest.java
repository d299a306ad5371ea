/*
 * Builds frames by hand as one tag byte, an int body length and the body. It passes each frame to
 * MessageProtocalDecoder.decode with a null session and an output that collects every written
 * message. A request body is a short function code followed by UTF-8 text, and a result body is
 * one result-code byte followed by text. A tag that is neither Constant.REQ nor Constant.RES
 * yields no message.
 */
package com.elranex.carnet.wifisdk.mina;

import static org.junit.Assert.assertEquals;

import com.elranex.carnet.wifisdk.mina.bean.MessageProtocalReq;
import com.elranex.carnet.wifisdk.mina.bean.MessageProtocalRes;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;

/** Request and result frames (tag, int length, body) read from an IoBuffer. */
public class MessageProtocalDecoderTest {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static List<Object> decode(byte tag, IoBuffer body) throws Exception {
		// Callers pass the body still in write mode. Flipping here makes remaining() equal the
		// written length, which becomes the frame's length field.
		body.flip();
		IoBuffer frame = IoBuffer.allocate(64).setAutoExpand(true);
		frame.put(tag).putInt(body.remaining()).put(body).flip();
		final List<Object> out = new ArrayList<Object>();
		new MessageProtocalDecoder(UTF8).decode(null, frame, new ProtocolDecoderOutput() {
			@Override
			public void write(Object message) {
				out.add(message);
			}

			@Override
			public void flush(NextFilter nextFilter, IoSession session) {
			}
		});
		return out;
	}

	@Test
	public void decodesARequestAndAResult() throws Exception {
		IoBuffer req = IoBuffer.allocate(32).setAutoExpand(true);
		req.putShort((short) 0x0102).put("导航".getBytes(UTF8));
		MessageProtocalReq r = (MessageProtocalReq) decode(Constant.REQ, req).get(0);
		assertEquals(0x0102, r.getFunctionCode());
		assertEquals("导航", r.getContent());

		IoBuffer res = IoBuffer.allocate(32).setAutoExpand(true);
		res.put((byte) 3).put("ok".getBytes(UTF8));
		MessageProtocalRes s = (MessageProtocalRes) decode(Constant.RES, res).get(0);
		assertEquals(3, s.getResultCode());
		assertEquals("ok", s.getContent());
	}

	@Test
	public void anUnknownTagGivesNoMessage() throws Exception {
		IoBuffer body = IoBuffer.allocate(8).setAutoExpand(true);
		body.put("x".getBytes(UTF8));
		assertEquals(0, decode((byte) 9, body).size());
	}
}
