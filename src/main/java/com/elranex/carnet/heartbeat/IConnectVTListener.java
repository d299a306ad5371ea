/*
 * Callback that receives heartbeat connection status changes, sent as -1 or 1.
 */
package com.elranex.carnet.heartbeat;

public interface IConnectVTListener {
	public void onConnectStatus(int status);
}
