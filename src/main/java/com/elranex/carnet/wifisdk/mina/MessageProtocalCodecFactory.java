/*
 * Declares an empty class with no members or behavior.
 */
package com.elranex.carnet.wifisdk.mina;

public class MessageProtocalCodecFactory {

}
