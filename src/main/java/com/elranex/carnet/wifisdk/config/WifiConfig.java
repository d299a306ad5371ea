/*
 * Shared constants: the SSID prefix that marks car hotspots, and the message codes the managers'
 * handlers switch on.
 */
package com.elranex.carnet.wifisdk.config;

public class WifiConfig {
	/**车机热点默认前缀标识*/
	public static final String WIFI_AP_HEADER = "CarnetAp_";
	/**表示搜索WIFI热点超时*/
	public static final int ApSearchTimeOut = 0;
	/**表示搜索AP列表结果*/
	public static final int ApScanResult = 1;
	/**表示AP的连接结果*/
	public static final int ApConnectResult = 2;
	/**表示创建AP的情况返回*/
	public static final int ApCreateAPResult = 3;
	/**表示用户连接上AP的情况*/
	public static final int ApUserResult = 4;
	/**用户成功连接上某个AP*/
	public static final int ApConnected = 5;
	/**用户正在连接某个AP*/
	public static final int ApConnectting = 6;
}
