package com.quarero.android.usbapp.navi.util;

/**
 * 下载相关的小工具
 */
public class Tools {

	/**
	 * 取 url 路径的最后一段作为文件名，例如 http://a/b/c.zip?x=1 得到 c.zip
	 */
	public static String getPathFileName(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
