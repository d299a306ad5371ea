/*
 * Failure codes that WifiApManager passes to ICreateWifiApListener.onFail.
 */
package com.elranex.carnet.wifisdk.config;

public class CarnetWifiCode {
	/**表示创建AP不被支持的返回值*/
	public static final int NOSUPPORT_CREATEAP = 0;
	/**表示创建AP失败的返回*/
	public static final int CREARTEAP_FAIL = 1;
}
