/*
 * Request bean built by the decoder, holding a function code and text content.
 */
package com.elranex.carnet.wifisdk.mina.bean;

import com.elranex.carnet.wifisdk.mina.Constant;

public class MessageProtocalReq extends MessageProtocal {

	private short functionCode;
	private String content;

	@Override
	public int getLength() {
		// Body length is the content's byte count in the platform default charset plus 2 for the
		// short function code. For example, "abc" gives 5 and null content gives 2.
		int length = content == null ? 0 : content.getBytes().length;
		return length + 2;
	}

	@Override
	public byte getTag() {
		return Constant.REQ;
	}
	
	public short getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(short functionCode) {
		this.functionCode = functionCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "MessageProtocalReq [content=" + content + ", functionCode=" + functionCode
				+ ", getLength()=" + getLength() + ", getTag()=" + getTag() + "]";
	}

}
