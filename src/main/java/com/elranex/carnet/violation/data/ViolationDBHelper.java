/*
 * Opens violation.db at schema version 1 and creates the cities, vechiles and vechile_types tables
 * the first time the file is set up. Each manager builds its own helper in its constructor and
 * takes the writable handle from it. Column names come from the managers' constants, so renaming a
 * constant affects only databases created afterwards.
 */
package com.elranex.carnet.violation.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ViolationDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "violation.db";

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. Raising it calls
	 * onUpgrade, whose body is empty, so existing tables keep their old shape.
	 */
	private static final int DB_VERSION = 1;

	public ViolationDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a database with no schema yet. Each DROP is followed by its
		// CREATE, so every table is built from scratch.
		String sql = null;
		
		sql = "DROP TABLE IF EXISTS " + CityManager.TABLE_CITY;
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + CityManager.TABLE_CITY + " (" + CityManager.PROVINCE_ID + " TEXT PRIMARY KEY, "
				+ CityManager.PROVINCE_NAME + " TEXT, " + CityManager.PROVINCE_KEY + " TEXT," + CityManager.PROVINCE_PARAM + " TEXT,"
						+ CityManager.PROVINCE_NEED_CAP + " TEXT," + CityManager.PROVINCE_SUB_CITIES + " TEXT)";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS " + VechileManager.TABLE_VECHILE;
		db.execSQL(sql);
		// With AUTOINCREMENT, SQLite does not reuse the key of a deleted row.
		// vechile_last_update_time is INTEGER so it can hold the long from Vechile.lastUpdateTime.
		sql = "CREATE TABLE IF NOT EXISTS " + VechileManager.TABLE_VECHILE + " (" + VechileManager.VECHILE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT , " + VechileManager.VECHILE_NO + " TEXT , "
				+ VechileManager.VECHILE_SIZE_TYPE + " TEXT, " + VechileManager.VECHILE_PARAM + " TEXT, "
				+ VechileManager.VECHILE_OPTION_FIELDS + " TEXT, " + VechileManager.VECHILE_APIKEY + " TEXT, "
				+ VechileManager.VECHILE_VIOLATIONS + " TEXT, " + VechileManager.VECHILE_LOC + " TEXT, "
						+ VechileManager.VECHILE_TYPE + " TEXT," + VechileManager.VECHILE_TYPE_IMG + " TEXT, "
				+ VechileManager.VECHILE_LAST_UPDATE_TIME + " INTEGER )";
		db.execSQL(sql);
		
		sql = "DROP TABLE IF EXISTS " + VechileTypeManager.TABLE_VECHILE_TYPE;
		db.execSQL(sql);
		// The key is TEXT, so ids compare as strings: "01" and "1" are different rows.
		sql = "CREATE TABLE IF NOT EXISTS " + VechileTypeManager.TABLE_VECHILE_TYPE + " (" + VechileTypeManager.VECHILE_TYPE_ID
				+ " TEXT PRIMARY KEY, " + VechileTypeManager.VECHILE_TYPE_NAME + " TEXT, " + VechileTypeManager.VECHILE_TYPE_IMG_URL + " TEXT, "
				+ VechileTypeManager.VECHILE_TYPE_SUB_TYPE + " TEXT)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
