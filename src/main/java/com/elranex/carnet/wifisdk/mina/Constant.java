/*
 * Defines the two tag bytes that mark a frame as a request or a response.
 */
package com.elranex.carnet.wifisdk.mina;

public class Constant {

	public static final byte REQ = 1;
	public static final byte RES = 2;
}
