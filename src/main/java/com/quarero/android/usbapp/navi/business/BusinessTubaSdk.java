/*
 * Logs diagnostic details about offline navigation data and checks downloaded files on disk. The
 * print methods read metadata through NaviCore, or rows through the DownloadDB singleton, and
 * write one log line per item, each prefixed with TAG. The list variants just loop over a
 * single-item printer. The size and integrity methods both resolve each attribute's file name
 * under DownloadConfig.LOCALPATH, or its cn/ subfolder, before touching the file. All members are
 * static and keep no state between calls.
 */
package com.quarero.android.usbapp.navi.business;

import android.content.Context;

import com.ellaza.controller.data.DBDataItem;
import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.dataDB.DownloadDB;
import com.ellaza.controller.utils.Tools;
import com.ellaza.mapdal.NaviCore;
import com.ellaza.mapdal.NaviDataMetadata;
import com.ellaza.offlinednload.OfflineRecord;
import com.ellaza.offlinednload.OfflineRecordInfo;
import com.quarero.android.usbapp.navi.config.DownloadConfig;
import com.quarero.carnet.common.util.CarNetLog;

import java.io.File;

public class BusinessTubaSdk {
	/**
	 * Simple class name, put in front of every log message so that this class's lines can be
	 * filtered together.
	 */
	protected static final String TAG = BusinessTubaSdk.class.getSimpleName();

	/**
	 * Any exception while reading the metadata, including one from a null result, is caught here.
	 * The stack trace is printed and a warning with only the path is logged, so the caller never
	 * sees the failure.
	 */
	public static void printNaviDataMetadata(String path) {
		try {
			NaviDataMetadata ndmd = NaviCore.getNaviDataMetadata(path);
			CarNetLog.i(TAG + " printItems " + path + ":" + ndmd.toString());

		} catch (Exception e) {
			e.printStackTrace();
			CarNetLog.w(TAG + " printItems " + path + ":");
		}
	}

	/**
	 * Unlike the String overload, this logs only the file name rather than the full path. It also
	 * adds the version build number, the vendor name and both string forms of mapbarVersion.
	 */
	public static void printNaviDataMetadata(File f) {
		try {

			NaviDataMetadata ndmd = NaviCore.getNaviDataMetadata(f.toString());

			CarNetLog.i(TAG + " printItems " + f.getName().toString() + ":"
					+ ndmd.toString() + ":"
					+ Integer.toString(ndmd.mapbarVersion.build) + ":"
					+ ndmd.mapbarVersion.vendorName + ":"
					+ ndmd.mapbarVersion.toEncryptedString() + ":"
					+ ndmd.mapbarVersion.toString());
		} catch (Exception e) {
			e.printStackTrace();
			CarNetLog.w(TAG + " printItems " + f.getName().toString() + ":");
		}
	}

	/**
	 * Only direct children of path that are regular files are logged; subdirectories are skipped,
	 * not searched.
	 */
	public static void printMapInfos(String path) {
		CarNetLog.i(TAG + " printMapInfos xxxxxxxxxx");
		// 打印数据
		File ff = new File(path);
		// listFiles returns null when path is not a directory or cannot be read; the loop
		// condition guards against this, so nothing is logged in that case.
		File[] file = ff.listFiles();
		for (int i = 0; file != null && i < file.length; i++) {
			if (file[i].isFile()) {
				printNaviDataMetadata(file[i]);
			}
		}
	}

	public static void printOfflineRecord(OfflineRecord record) {

		CarNetLog.i(TAG + " printOfflineRecord " + " Name: " + record.getName()
				+ " RecordId: " + record.getRecordId() + " Type: "
				+ Integer.toString(record.getType()));
	}

	public static void printOfflineRecords(OfflineRecord[] records) {
		// A null array throws NullPointerException; an empty one logs nothing.
		for (OfflineRecord offlineRecord : records) {
			printOfflineRecord(offlineRecord);
		}
	}

	public static void printOfflineRecordInfo(OfflineRecordInfo info) {
		CarNetLog.i(TAG + " printOfflineRecordInfo " + " DataId: "
				+ info.getDataId() + " Description: "
				+ info.getDataDescription() + " DownSize: "
				+ Long.toString(info.getDownSize()) + " FileSize: "
				+ Long.toString(info.getFileSize()) + " Status: "
				+ Integer.toString(info.getStatus()) + " Type: "
				+ Integer.toString(info.getType()) + " Version: "
				+ Double.toString(info.getVersion()) + " hashCode: "
				+ Integer.toString(info.hashCode()) + " isUpdate: "
				+ Boolean.toString(info.isUpdate()));
	}

	public static void printDBDataItemAttr(DBDataItemAttr attr) {
		CarNetLog.i(TAG + " printDBDataItemAttr " + " Id: " + attr.getId()
				+ " Data_item_dataid: " + attr.getData_item_dataid()
				+ " File: " + attr.getFile() + " Version: "
				+ attr.getVersion() + " Md5: " + attr.getMd5());
	}

	public static void printDBDataItemAttrs(Context c, String dataid) {
		DownloadDB mDownloadDb = DownloadDB.getInstance(c);
		// Every attribute row stored for this data id is logged, one line each.
		DBDataItemAttr[] attrs = mDownloadDb.queryDataItemAttrByDataId(dataid);
		for (DBDataItemAttr dbDataItemAttr : attrs) {
			printDBDataItemAttr(dbDataItemAttr);
		}
	}

	public static void printDBDataItem(Context c, String dataid) {
		DownloadDB mDownloadDb = DownloadDB.getInstance(c);
		// A data id with no matching row leaves di null and nothing is logged.
		DBDataItem di = mDownloadDb.queryDBDataItemByDataId(dataid);
		if (di == null) {
			return;
		}
		CarNetLog.i(TAG + " printDBDataItem " + " Data_description: "
				+ di.getData_description() + " Date_version: "
				+ di.getDate_version() + " Dataid: " + di.getDataid()
				+ " Dir: " + di.getDir() + " Down_size: "
				+ Long.toString(di.getDown_size()) + " Down_status: "
				+ Integer.toString(di.getDown_status()) + " Id: " + di.getId()
				+ " Is_update: " + Integer.toString(di.getIs_update())
				+ " Parentid: " + di.getParentid() + " Size: "
				+ Long.toString(di.getSize()) + " Type: "
				+ Integer.toString(di.getType()) + " Unzip: "
				+ Integer.toString(di.getUnzip()) + " Url: " + di.getUrl()
				+ " Zip_size: " + Long.toString(di.getZip_size()));
	}

	public static void printDBDataItemRecordInfos(Context c,
			OfflineRecordInfo[] ris) {
		// For each record the item row is logged before its attribute rows, so each attribute
		// block follows its owning item in the log.
		for (OfflineRecordInfo offlineRecordInfo : ris) {
			printDBDataItem(c, offlineRecordInfo.getDataId());
			printDBDataItemAttrs(c, offlineRecordInfo.getDataId());
		}
	}

	public static void printOfflineRecordInfos(OfflineRecordInfo[] ris) {
		for (OfflineRecordInfo offlineRecordInfo : ris) {
			printOfflineRecordInfo(offlineRecordInfo);
		}
	}

	// 获取已经下载的离线信息文件的大小，只是表层的，没有考虑到未下载和已下载但没有解压的
	public static long getRecordInfoFileSize(Context c, OfflineRecordInfo ri) {
		DownloadDB mDownloadDb = DownloadDB.getInstance(c);
		DBDataItemAttr[] attrs = mDownloadDb.queryDataItemAttrByDataId(ri
				.getDataId());

		String save_path = "";

		long total_filelen = 0;

		// Records of type 1 sit directly under LOCALPATH and every other type sits under its cn/
		// subfolder. checkRecordInfoFilesIntegrity repeats the same rule, so both must change
		// together.
		if (ri.getType() == 1) {
			save_path = DownloadConfig.LOCALPATH;

		} else {
			save_path = DownloadConfig.LOCALPATH + "cn/";
		}

		// 拼含子文件的路径
		for (DBDataItemAttr dbDataItemAttr : attrs) {
			String attrpath = save_path + dbDataItemAttr.getFile();
			File f = new File(attrpath);
			if (f.exists()) {
				// A missing file adds nothing, so the total can fall short of the full data size.
				// For example, two attributes with one 100-byte file present and one absent give
				// 100.
				total_filelen += f.length();
			}
		}

		return total_filelen;
	}

	// 检察完整性
	public static boolean checkRecordInfoFilesIntegrity(Context c,
			OfflineRecordInfo ri) {
		// Returns true only when every attribute file exists and passes validation; the first
		// failure returns false at once without checking the rest.
		boolean isvaild = false;
		DownloadDB mDownloadDb = DownloadDB.getInstance(c);
		DBDataItemAttr[] attrs = mDownloadDb.queryDataItemAttrByDataId(ri
				.getDataId());

		String save_path = "";

		if (ri.getType() == 1) {
			save_path = DownloadConfig.LOCALPATH;

		} else {
			save_path = DownloadConfig.LOCALPATH + "cn/";
		}

		// 拼含子文件的路径
		for (DBDataItemAttr dbDataItemAttr : attrs) {
			String attrpath = save_path + dbDataItemAttr.getFile();
			File f = new File(attrpath);
			// A truncated file fails the stored Md5 check, which covers the file's head and tail.
			if (!f.exists() || !Tools.validateDataFile(true, 0, dbDataItemAttr.getMd5(), f)) {
				return isvaild;
			}
		}

		// Reached when every file passed, which includes a data id with no attribute rows at all,
		// so an empty list counts as intact.
		isvaild = true;

		return isvaild;
	}

	/**
	 * Maps an event code to a readable label for logs; for example, 10 gives Event.TRACKING. Any
	 * unlisted code, such as 5, returns null, which string concatenation prints as null.
	 */
	public static String convertInt2EventString(int v) {
		switch (v) {
		case 1:
			return "Event.START";

		case 10:
			return "Event.TRACKING";

		case 0:
			return "Event.INIT";

		case 2:
			return "Event.UPDATE";
		case -1:
			return "Event.FAIL";

		case 4:
			return "Event.REMOVE";

		case 3:
			return "Event.PAUSE";

		}
		return null;
	}

	/**
	 * Same pattern for error codes 0 to 5; for example, 3 gives Error.VALIDATA_ERROR, and any
	 * other value returns null.
	 */
	public static String convertInt2ErrString(int v) {
		switch (v) {
		case 4:
			return "Error.APPPATH_ERROR";
		case 2:
			return "Error.SDCARD_ERROR";
		case 1:
			return "Error.NET_ERROR";
		case 3:
			return "Error.VALIDATA_ERROR";
		case 5:
			return "Error.OTHER_ERROR";
		case 0:
			return "Error.NONE";
		}
		return null;
	}

}
