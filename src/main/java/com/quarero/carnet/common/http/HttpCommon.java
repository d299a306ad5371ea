/*
 * Builds request URLs by appending an action name to a base URL from HttpUrl; no separator is
 * added, so the name must not start with a slash.
 */
package com.quarero.carnet.common.http;

/**
 * 
 * 类描述:web服务的共用
 */

public class HttpCommon {

	private static final String GETMOBILEFAQINFO = "getMobileFAQInfo";
	private static final String SEARCHMOBILEFAQINFO = "searchMobileFAQInfo";

	/**
	 * android移动端web服务action
	 */
	public static String getActionUrl(String url) {
		return HttpUrl.BASEURL + url;
	}

	public static String geMirrorUrl(String url) {
		return HttpUrl.MIRRORBASEURL + url;
	}

	/**
	 * AVN服务action
	 */
	public static String getAVNActionUrl(String url) {
		return HttpUrl.AVNBASEURL + url;
	}
	/**
	 * 获取faq帮助信息
	 */
	public static String getMobileFAQInfoUrl(){
		// Yields BASEURL followed directly by getMobileFAQInfo.
		return getActionUrl(GETMOBILEFAQINFO);
	}
	/**
	 * 搜索faq信息
	 */
	public static String searchMobileFAQInfoUrl(){
		return getActionUrl(SEARCHMOBILEFAQINFO);
	}

}
