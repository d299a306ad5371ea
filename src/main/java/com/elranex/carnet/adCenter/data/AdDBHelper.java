/*
 * SQLite helper for the ad database file on external storage, which holds an advertise table and
 * an ad_policy table, each with a package_id column. The schema is at version 1 and has no upgrade
 * steps.
 */
package com.elranex.carnet.adCenter.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class AdDBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	/**
	 * The path is built once, when the class loads, under the carnet/ad folder of external
	 * storage. The second constructor accepts any other name.
	 */
	private static final String DB_NAME = Environment
			.getExternalStorageDirectory().toString()
			+ "/carnet/ad/ad.db";

	public AdDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public AdDBHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Dropping each table first means onCreate always starts from empty tables.
		String sqlDrop = "DROP TABLE IF EXISTS advertise";
		// ad_deleted defaults to 'N' and ad_read to 0, the same defaults the Advertise fields
		// carry.
		String sql = "CREATE TABLE IF NOT EXISTS advertise (ad_id INTEGER PRIMARY KEY, package_id INTEGER, ad_linked_url TEXT,"
				+ "btn_loc TEXT,img_url TEXT,img_download_url TEXT,ad_thumbnail_url TEXT,ad_type TEXT,ad_display_time TEXT,"
				+ "ad_title TEXT,ad_place TEXT,ad_content TEXT,update_time TEXT,ad_page_index INTEGER,"
				+ "ad_deleted TEXT DEFAULT 'N',ad_activited TEXT DEFAULT 'activated',ad_read INTEGER DEFAULT 0)";
		db.execSQL(sqlDrop);
		db.execSQL(sql);

		/*** AD_POLICY */
		sqlDrop = "DROP TABLE IF EXISTS ad_policy";
		sql = "CREATE TABLE IF NOT EXISTS ad_policy (policy_id INTEGER PRIMARY KEY , package_id INTEGER ,"
				+ " start_date TEXT, end_date TEXT, start_time TEXT, end_time TEXT, update_time TEXT, w_repeat TEXT)";
		db.execSQL(sqlDrop);
		db.execSQL(sql);

	}

	/**
	 * This is empty, so raising DB_VERSION would leave existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
