/*
 * Reads and writes rows of the cities table through a database opened by ViolationDBHelper,
 * mapping each row to a City by column name. getProvinces returns every row, and putProvinces
 * replaces the table's contents with the given list by deleting all rows before inserting the new
 * ones.
 */
package com.elranex.carnet.violation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class CityManager {

	public static final String TABLE_CITY = "cities";

	public static final String PROVINCE_ID = "p_id";

	public static final String PROVINCE_NAME = "p_name";

	public static final String PROVINCE_KEY = "p_key";

	public static final String PROVINCE_PARAM = "p_param";

	public static final String PROVINCE_NEED_CAP = "p_need_cap";
	
	public static final String PROVINCE_SUB_CITIES = "p_cities";

	/**
	 * Writable handle opened once in the constructor and used by every method of this manager.
	 */
	private SQLiteDatabase mDB;

	public CityManager(Context context) {
		// The first open of violation.db runs ViolationDBHelper.onCreate, so the cities table
		// exists before any query here.
		mDB = new ViolationDBHelper(context).getWritableDatabase();
	}

	public List<City> getProvinces() {
		List<City> result = new ArrayList<City>();
		// No selection and no ordering are given, so rows come back in SQLite's scan order; an
		// empty table yields an empty list, never null.
		Cursor cursor = mDB.query(TABLE_CITY, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				City prov = new City(cursor.getString(cursor.getColumnIndex(PROVINCE_ID)), cursor.getString(cursor
						.getColumnIndex(PROVINCE_NAME)), cursor.getString(cursor.getColumnIndex(PROVINCE_KEY)), cursor
						.getString(cursor.getColumnIndex(PROVINCE_PARAM)), cursor.getString(cursor
						.getColumnIndex(PROVINCE_NEED_CAP)), cursor.getString(cursor.getColumnIndex(PROVINCE_SUB_CITIES)));
				result.add(prov);
			} while (cursor.moveToNext());
		}
		return result;
	}

	public void putProvinces(List<City> provinces) {
		// Deleting first means p_id values from the old contents cannot collide with the primary
		// key of the new rows; this delete runs before, and outside, the transaction that follows.
		clearAllProvinces();
		mDB.beginTransaction();
		try {
			for (City prov : provinces) {
				ContentValues cv = new ContentValues();
				cv.put(PROVINCE_ID, prov.pId);
				cv.put(PROVINCE_NAME, prov.pName);
				cv.put(PROVINCE_KEY, prov.pKey);
				cv.put(PROVINCE_PARAM, prov.pParam);
				cv.put(PROVINCE_NEED_CAP, prov.pNeedCap);
				cv.put(PROVINCE_SUB_CITIES, prov.pSubCities);
				mDB.insert(TABLE_CITY, null, cv);
			}
		} catch (SQLiteException e) {
		}
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}

	public void clearAllProvinces() {
		mDB.delete(TABLE_CITY, null, null);
	}
}
