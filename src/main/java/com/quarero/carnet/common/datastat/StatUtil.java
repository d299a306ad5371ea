package com.quarero.carnet.common.datastat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 行为统计：设备信息和统计文件的写入(STAT_PATH/logs/<folder>/)
 */
public class StatUtil {
	/** 统计数据根目录 */
	public static final String STAT_PATH = ConfigBase.CARNET_SD_FOLDER + "/";

	private Context mContext;

	public StatUtil(Context context) {
		mContext = context;
	}

	/** 设备ID */
	public String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 手机品牌 */
	public String getClientBrand() {
		return Build.BRAND;
	}

	/** 运营商 */
	public String getClientOper() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	/** 产品版本号 */
	public String getClientVersion() {
		return PackageUtils.getAppVersionName(mContext);
	}

	/**
	 * 追加一行统计数据；当前文件超过MobileActionMonitor.MaxLength时另起新文件
	 * @param folder 统计数据文件夹
	 * @param record 一条记录
	 */
	public static synchronized void write(String folder, String record) {
		File dir = new File(STAT_PATH + "logs/" + folder + "/");
		dir.mkdirs();
		File file = null;
		String[] names = dir.list();
		if (names != null && names.length > 0) {
			Arrays.sort(names);
			File last = new File(dir, names[names.length - 1]);
			if (last.isFile() && last.length() < MobileActionMonitor.MaxLength) {
				file = last;
			}
		}
		if (file == null) {
			String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".log";
			file = new File(dir, name);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write((record + "\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
