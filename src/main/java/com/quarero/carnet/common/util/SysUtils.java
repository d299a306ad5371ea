/*
 * Reports the total and available bytes of external storage, and turns a byte count into short
 * text with one decimal and a B, KB, MB or GB suffix.
 */
package com.quarero.carnet.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

/**
 * 系统工具
 */
public class SysUtils {

	/**
	 * SD卡空间
	 * @return {总大小, 可用大小}(字节)
	 */
	public static long[] getSDCardMemory() {
		// Both entries stay 0 when StatFs fails, because the catch only prints the exception.
		long[] sdCardInfo = new long[2];
		try {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			sdCardInfo[0] = sf.getBlockCountLong() * sf.getBlockSizeLong();
			sdCardInfo[1] = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdCardInfo;
	}

	/** 字节数转为可读的大小，如1.5GB */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// For example, 1536 bytes fails the first test and prints as 1.5KB. Negative sizes
			// take the first branch and print as bytes.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "GB";
	}
}
