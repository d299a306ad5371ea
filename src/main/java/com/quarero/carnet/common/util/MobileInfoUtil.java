package com.quarero.carnet.common.util;

import android.os.Build;

/**
 * 设备信息
 */
public class MobileInfoUtil {

	/** 车机硬件平台名称(如ac8317) */
	public static String getVTPlatform() {
		return Build.HARDWARE;
	}
}
