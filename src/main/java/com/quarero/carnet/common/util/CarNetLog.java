/*
 * Writes messages to Logcat under one tag at a chosen level, and appends lines to a daily text
 * file. log maps types 0 to 3 to debug, info, warn and error. WriteLog only writes when external
 * storage is mounted and writable, and it builds the file path from ConfigBase.CARNET_SD_FOLDER
 * rather than from the storage path.
 */
package com.quarero.carnet.common.util;

import android.util.Log;

import com.quarero.carnet.common.config.ConfigBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类
 */
public class CarNetLog {
	private static final String TAG = "CarNet";

	public static void d(String msg) {
		log(0, msg);
	}

	public static void i(String msg) {
		log(1, msg);
	}

	public static void w(String msg) {
		log(2, msg);
	}

	public static void e(String msg) {
		log(3, msg);
	}
	
	// type: 0 debug, 1 info, 2 warn, 3 error
	public static void log(int type,String msg) {
		// A type outside 0 to 3 matches no case and logs nothing.
		switch (type) {
		case 0:
			Log.d(TAG, msg);
			break;
		case 1:
			Log.i(TAG, msg);
			break;
		case 2:
			Log.w(TAG, msg);
			break;
		case 3:
			Log.e(TAG, msg);
			break;
		}
	}
	
	
	/**
	 * 日志文件输出到SD卡
	 * @param p_Message
	 */
	public static void WriteLog(String p_Message) {
		// Used only as a gate: null means storage is unmounted or not writable, and nothing is
		// written.
		String _SDCardPath = getExternalStoragePath();
		if (_SDCardPath == null) {
			return;
		}
		String _LogFolderPath = ConfigBase.CARNET_SD_FOLDER + "/logs/";
		SimpleDateFormat _FileFormat = new SimpleDateFormat("yyyy_MM_dd");
		// One file per day, named by the yyyy_MM_dd pattern, so all messages of a day go to the
		// same file.
		String _FileName = _FileFormat.format(new Date()) + ".txt";
		String _LogFilePath = _LogFolderPath + _FileName;
		try {
			CreateFile(_LogFilePath);
			// Opened in append mode; each message gets CRLF and is encoded in the platform default
			// charset.
			FileOutputStream fout = new FileOutputStream(_LogFilePath, true);
			byte[] bytes = (p_Message + "\r\n").getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 建立日志文件
	private static void CreateFile(String p_Path) throws IOException {
		File _LogFile = new File(p_Path);
		if (!_LogFile.exists()) {
			// The folder is everything before the last slash; the mkdirs result is not checked, so
			// a folder that is still missing makes createNewFile throw, and WriteLog catches it.
			String _FolderPath = p_Path.substring(0, p_Path.lastIndexOf("/"));
			IsFolderExists(_FolderPath);
			_LogFile.createNewFile();
		}
	}

	// 建立日志文件夹
	static boolean IsFolderExists(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			if (file.mkdirs()) {
				return true;
			} else
				return false;
		}

		return true;
	}
	
	/**
	 * 获取外置SD卡路径
	 * 
	 * @return 路径，不可用时为空
	 */
	public static String getExternalStoragePath() {
		// 获取SdCard状态
		String state = android.os.Environment.getExternalStorageState();
		// 判断SdCard是否存在并且是可用的
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			// A path is returned only when storage is mounted and its root directory is writable.
			if (android.os.Environment.getExternalStorageDirectory().canWrite()) {
				return android.os.Environment.getExternalStorageDirectory()
						.getPath();
			}
		}
		return null;
	}
}
