/*
 * Callback for hotspot creation: the SSID on success, or a code and message on failure.
 */
package com.elranex.carnet.wifisdk.interf;

/**
 * 创建AP回调
 *
 */
public interface ICreateWifiApListener {
	 void success(String APSSID);
	 void onFail(int code , String message);
}
