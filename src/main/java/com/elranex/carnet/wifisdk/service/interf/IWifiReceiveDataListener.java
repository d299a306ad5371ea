/*
 * Callback a proxy supplies: it answers JSON commands with HTTP entities and receives socket
 * connection status codes.
 */
package com.elranex.carnet.wifisdk.service.interf;

import org.apache.http.HttpEntity;

public interface IWifiReceiveDataListener {
	/**
	 * 通过WIFI服务发送数据到手机app
	 * @param jsonCmd
	 * @return
	 */
	HttpEntity requestCommand(String jsonCmd);
	
	void onSocketConnectStatus(int status);
}
