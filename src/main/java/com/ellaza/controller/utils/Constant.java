package com.ellaza.controller.utils;

import com.ellaza.controller.task.Async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Constant {
	/** 离线数据的本地根目录（以/结尾），由 OfflineDataManager.init 设置 */
	public static String APPPATH = "";
	/** 正在运行的下载任务，按数据项id索引 */
	public static Map<String, Async> mapTask = new ConcurrentHashMap<String, Async>();
}
