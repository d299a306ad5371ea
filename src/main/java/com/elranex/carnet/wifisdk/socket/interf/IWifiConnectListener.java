/*
 * Declares a single callback, sendCommand, with no arguments or result.
 */
package com.elranex.carnet.wifisdk.socket.interf;

public interface IWifiConnectListener {

	 public void sendCommand();
}
