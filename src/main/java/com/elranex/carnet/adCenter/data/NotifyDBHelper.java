/*
 * Process-wide SQLite helper for the notification database. It holds a single sys_notify table
 * with auto-numbered ids and deleted and read flags.
 */
package com.elranex.carnet.adCenter.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotifyDBHelper extends SQLiteOpenHelper {

	private static NotifyDBHelper mInstance = null;
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "notify.db";

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context from the
	 * first caller is the one kept.
	 */
	public static synchronized NotifyDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NotifyDBHelper(context);
		}
		return mInstance;
	}

	public NotifyDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQL errors are printed and swallowed, so a failed create leaves the database without the
		// table instead of throwing.
		try {
			String sqlDrop = "DROP TABLE IF EXISTS sys_notify";
			db.execSQL(sqlDrop);
			String sql = "CREATE TABLE IF NOT EXISTS sys_notify (sys_id INTEGER PRIMARY KEY AUTOINCREMENT "
					+ ", sys_date TEXT , sys_title TEXT, sys_content TEXT, sys_url TEXT, sys_key TEXT, "
					+ "sys_type TEXT, sys_deleted TEXT DEFAULT 'N', sys_read INTEGER DEFAULT 0)";
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
