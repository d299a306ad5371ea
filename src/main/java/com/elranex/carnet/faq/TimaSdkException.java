/*
 * Checked exception that carries only a message, with no cause or code.
 */
package com.elranex.carnet.faq;

/**
 * 服务器接口返回的异常
 */
public class TimaSdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimaSdkException(String message) {
		super(message);
	}
}
