package com.ellaza.controller.dataDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.controller.data.DBDataItem;
import com.ellaza.controller.data.DBDataItemAttr;
import com.ellaza.controller.data.DBRoot;
import com.ellaza.offlinednload.OfflineRecord;
import com.ellaza.offlinednload.OfflineRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线数据下载库：目录json（root）、数据项（data_item，每项一个下载包，parentid 为资料包id）
 * 以及数据项中的文件（data_item_attr）
 */
public class DownloadDB extends SQLiteOpenHelper {
	private static final String DBNAME = "offline_data.db";
	private static final int DBVERSION = 1;
	private static final String T_ROOT = "root";
	private static final String T_ITEM = "data_item";
	private static final String T_ATTR = "data_item_attr";

	private static DownloadDB instance;

	public static synchronized DownloadDB getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDB(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadDB(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_ROOT + " (id INTEGER PRIMARY KEY, json_content TEXT,"
				+ " other_json_content TEXT, update_time INTEGER)");
		db.execSQL("CREATE TABLE " + T_ITEM + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " dataid TEXT UNIQUE, parentid TEXT, data_description TEXT, date_version TEXT,"
				+ " dir TEXT, url TEXT, size INTEGER, zip_size INTEGER, down_size INTEGER,"
				+ " down_status INTEGER, type INTEGER, unzip INTEGER, is_update INTEGER)");
		db.execSQL("CREATE TABLE " + T_ATTR + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " data_item_dataid TEXT, file TEXT, version TEXT, md5 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---------------- root ----------------

	public DBRoot queryRoot() {
		Cursor c = getReadableDatabase().query(T_ROOT, null, null, null, null, null, "id desc", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DBRoot root = new DBRoot();
			root.setId(c.getInt(c.getColumnIndex("id")));
			root.setJson_content(c.getString(c.getColumnIndex("json_content")));
			root.setOther_json_content(c.getString(c.getColumnIndex("other_json_content")));
			root.setUpdate_time(c.getLong(c.getColumnIndex("update_time")));
			return root;
		} finally {
			c.close();
		}
	}

	public void saveRoot(String json, String otherJson) {
		ContentValues cv = new ContentValues();
		cv.put("id", 1);
		cv.put("json_content", json);
		cv.put("other_json_content", otherJson);
		cv.put("update_time", System.currentTimeMillis());
		getWritableDatabase().replace(T_ROOT, null, cv);
	}

	// ---------------- data items ----------------

	/** 保存（新增或覆盖）一个数据项及其文件列表，下载进度和状态取 item 中的值 */
	public synchronized void saveDataItem(DBDataItem item, DBDataItemAttr[] attrs) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("dataid", item.getDataid());
			cv.put("parentid", item.getParentid());
			cv.put("data_description", item.getData_description());
			cv.put("date_version", item.getDate_version());
			cv.put("dir", item.getDir());
			cv.put("url", item.getUrl());
			cv.put("size", item.getSize());
			cv.put("zip_size", item.getZip_size());
			cv.put("down_size", item.getDown_size());
			cv.put("down_status", item.getDown_status());
			cv.put("type", item.getType());
			cv.put("unzip", item.getUnzip());
			cv.put("is_update", item.getIs_update());
			String[] args = new String[] { item.getDataid() };
			if (db.update(T_ITEM, cv, "dataid = ?", args) == 0) {
				db.insert(T_ITEM, null, cv);
			}
			db.delete(T_ATTR, "data_item_dataid = ?", args);
			for (DBDataItemAttr attr : attrs) {
				ContentValues acv = new ContentValues();
				acv.put("data_item_dataid", item.getDataid());
				acv.put("file", attr.getFile());
				acv.put("version", attr.getVersion());
				acv.put("md5", attr.getMd5());
				db.insert(T_ATTR, null, acv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public DBDataItem queryDBDataItemByDataId(String dataId) {
		List<DBDataItem> list = queryItems("dataid = ?", new String[] { dataId });
		return list.isEmpty() ? null : list.get(0);
	}

	public OfflineRecordInfo queryOfflineRecordInfoByDataId(String dataId) {
		DBDataItem item = queryDBDataItemByDataId(dataId);
		return item == null ? null : item.getInfo();
	}

	/** 资料包（parentid）下的全部数据项信息 */
	public OfflineRecordInfo[] queryOfflineRecordInfosByRIid(String recordId) {
		List<DBDataItem> list = queryItems("parentid = ?", new String[] { recordId });
		OfflineRecordInfo[] infos = new OfflineRecordInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = list.get(i).getInfo();
		}
		return infos;
	}

	/** 全部资料包，按目录中的先后顺序 */
	public OfflineRecord[] queryOfflineRecords() {
		Cursor c = getReadableDatabase().rawQuery("SELECT parentid, data_description, type, min(id) AS first FROM "
				+ T_ITEM + " GROUP BY parentid ORDER BY first", null);
		try {
			OfflineRecord[] records = new OfflineRecord[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				records[i++] = new OfflineRecord(c.getString(0), c.getString(1), c.getInt(2));
			}
			return records;
		} finally {
			c.close();
		}
	}

	public DBDataItemAttr[] queryDataItemAttrByDataId(String dataId) {
		Cursor c = getReadableDatabase().query(T_ATTR, null, "data_item_dataid = ?", new String[] { dataId },
				null, null, "id asc");
		try {
			DBDataItemAttr[] attrs = new DBDataItemAttr[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				DBDataItemAttr attr = new DBDataItemAttr();
				attr.setId(c.getInt(c.getColumnIndex("id")));
				attr.setData_item_dataid(c.getString(c.getColumnIndex("data_item_dataid")));
				attr.setFile(c.getString(c.getColumnIndex("file")));
				attr.setVersion(c.getString(c.getColumnIndex("version")));
				attr.setMd5(c.getString(c.getColumnIndex("md5")));
				attrs[i++] = attr;
			}
			return attrs;
		} finally {
			c.close();
		}
	}

	public void updateDownloadStatus(String dataId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("down_status", status);
		getWritableDatabase().update(T_ITEM, cv, "dataid = ?", new String[] { dataId });
	}

	public void updateDownloadSize(String dataId, long size) {
		ContentValues cv = new ContentValues();
		cv.put("down_size", size);
		getWritableDatabase().update(T_ITEM, cv, "dataid = ?", new String[] { dataId });
	}

	public void updateDownloadAllSizeAndStatus(String dataId, long size, int status) {
		ContentValues cv = new ContentValues();
		cv.put("down_size", size);
		cv.put("down_status", status);
		getWritableDatabase().update(T_ITEM, cv, "dataid = ?", new String[] { dataId });
	}

	/** 把所有状态为 oldStatus 的数据项改为 newStatus */
	public void updateDownloadStatusByStauts(int oldStatus, int newStatus) {
		ContentValues cv = new ContentValues();
		cv.put("down_status", newStatus);
		getWritableDatabase().update(T_ITEM, cv, "down_status = ?", new String[] { String.valueOf(oldStatus) });
	}

	public void updateIsUpdate(String dataId, int isUpdate) {
		ContentValues cv = new ContentValues();
		cv.put("is_update", isUpdate);
		getWritableDatabase().update(T_ITEM, cv, "dataid = ?", new String[] { dataId });
	}

	private List<DBDataItem> queryItems(String selection, String[] args) {
		Cursor c = getReadableDatabase().query(T_ITEM, null, selection, args, null, null, "id asc");
		List<DBDataItem> list = new ArrayList<DBDataItem>();
		try {
			while (c.moveToNext()) {
				DBDataItem item = new DBDataItem();
				item.setId(c.getInt(c.getColumnIndex("id")));
				item.setDataid(c.getString(c.getColumnIndex("dataid")));
				item.setParentid(c.getString(c.getColumnIndex("parentid")));
				item.setData_description(c.getString(c.getColumnIndex("data_description")));
				item.setDate_version(c.getString(c.getColumnIndex("date_version")));
				item.setDir(c.getString(c.getColumnIndex("dir")));
				item.setUrl(c.getString(c.getColumnIndex("url")));
				item.setSize(c.getLong(c.getColumnIndex("size")));
				item.setZip_size(c.getLong(c.getColumnIndex("zip_size")));
				item.setDown_size(c.getLong(c.getColumnIndex("down_size")));
				item.setDown_status(c.getInt(c.getColumnIndex("down_status")));
				item.setType(c.getInt(c.getColumnIndex("type")));
				item.setUnzip(c.getInt(c.getColumnIndex("unzip")));
				item.setIs_update(c.getInt(c.getColumnIndex("is_update")));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
