/*
 * Callback run once a connection to a prefixed hotspot is confirmed.
 */
package com.elranex.carnet.wifisdk.interf;

/**
 * 连接wifi热点成功回调
 *
 */
public interface IConnectApListener {
	public void onSuccess();
}
