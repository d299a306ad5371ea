/*
 * Response bean built by the decoder, holding a result code, text content and a FileProtocal
 * value.
 */
package com.elranex.carnet.wifisdk.mina.bean;

import com.elranex.carnet.wifisdk.mina.Constant;

public class MessageProtocalRes extends MessageProtocal {

	private byte resultCode;
	private String content;
	private FileProtocal fileProtocal;

	@Override
	public int getLength() {
		// Body length is the content's bytes in the default charset plus 1 for the result-code
		// byte, so "abc" gives 4. The FileProtocal field is not counted.
		int length = content == null ? 0 : content.getBytes().length;
		return length + 1;
	}

	@Override
	public byte getTag() {
		return Constant.RES;
	}

	public byte getResultCode() {
		return resultCode;
	}

	public void setResultCode(byte resultCode) {
		this.resultCode = resultCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public FileProtocal getFileProtocal() {
		return fileProtocal;
	}

	public void setFileProtocal(FileProtocal fileProtocal) {
		this.fileProtocal = fileProtocal;
	}
	
}
