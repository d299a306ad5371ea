/*
 * Base type for decoded frames, exposing the tag byte and the body length.
 */
package com.elranex.carnet.wifisdk.mina.bean;

public abstract class MessageProtocal {

	public abstract int getLength();

	public abstract byte getTag();
}
