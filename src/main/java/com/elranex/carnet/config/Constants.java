/*
 * Holds app-wide values as static fields: the plug-in storage path under external storage, the
 * recorder type and plug-in identifiers, and two mutable flags, isApOpen and connectStatus, that
 * any class can read and change.
 */
package com.elranex.carnet.config;

import android.os.Environment;

public class Constants {
	/**
	 * plugs的存储路径
	 */
	public static final String PLUG_PATH = Environment.getExternalStorageDirectory() + "/carnet/upgrade/";

    public static boolean isApOpen = false;
    public static final int RECORDER_NONE = 0;
    public static final int RECORDER_TZY = 1;

    /**
     * Fixed at compile time to RECORDER_TZY (1); RECORDER_NONE (0) is the only other type defined
     * here.
     */
    public static final int RECORDER_TYPE = RECORDER_TZY;

    //行车记录仪插件的包名
    public static final String RECORDER_PACKAGENAME = "com.quarero.carnet.m.plugin.dr.mstar";

    //重要：此处的启动页名称必须与行车记录仪实际启动页吻合，否则打开行车记录仪会出错
    public static final String RECORDER_DOWNLOAD_URL = "https://downloads.example/m.plugin.dr.mstar.apk";
    public static final String RECORDER_LAUNCHER = "com.quarero.forward.eyes.ActivityMain";

    public static int connectStatus = 0;
}
