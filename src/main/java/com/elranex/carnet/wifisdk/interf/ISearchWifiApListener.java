package com.elranex.carnet.wifisdk.interf;

import java.util.List;

/**
 * 搜索wifi热点结果 回调
 *
 */
public interface ISearchWifiApListener {
	/**
	 * 搜索热点超过一定时间仍无结果
	 */
	void onTimeOut();

	/**
	 * 搜索周边WIFI名称回调
	 * @param wifiList
	 */
	void success(List<String> wifiList);
}
