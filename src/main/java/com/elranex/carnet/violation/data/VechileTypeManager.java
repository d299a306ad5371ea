/*
 * Persists vechile types in the vechile_types table and reads them back with an index letter
 * attached. Only the id, series, image URL and sub-types are stored, and the series goes in the
 * vechile_type_name column. getVechileTypes rebuilds each VechileType with an empty brand and
 * derives its letter from CharacterParser applied to the series' first character, falling back to
 * "#".
 */
package com.elranex.carnet.violation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elranex.carnet.player.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class VechileTypeManager {

	public static final String TABLE_VECHILE_TYPE = "vechile_types";

	/**
	 * The column name matches the vechiles table's key, but here it is a TEXT primary key in a
	 * different table.
	 */
	public static final String VECHILE_TYPE_ID = "vechile_id";

	public static final String VECHILE_TYPE_NAME = "vechile_type_name";

	public static final String VECHILE_TYPE_IMG_URL = "vechile_type_img_url";

	public static final String VECHILE_TYPE_SUB_TYPE = "vechile_type_sub_type";

	private SQLiteDatabase mDB;

	public VechileTypeManager(Context context) {
		mDB = new ViolationDBHelper(context).getWritableDatabase();
	}

	public List<VechileType> getVechileTypes() {
		
		CharacterParser.getInstance();
		List<VechileType> result = new ArrayList<VechileType>();
		Cursor cursor = mDB.query(TABLE_VECHILE_TYPE, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The brand is passed as "" because the table has no brand column, so brands given
				// to the put methods are lost on a round trip.
				VechileType vechileType = new VechileType(cursor.getString(cursor.getColumnIndex(VECHILE_TYPE_ID)), "",
						cursor.getString(cursor.getColumnIndex(VECHILE_TYPE_NAME)), cursor.getString(cursor
								.getColumnIndex(VECHILE_TYPE_IMG_URL)), cursor.getString(cursor
								.getColumnIndex(VECHILE_TYPE_SUB_TYPE)));
				// Needs a non-empty series: charAt(0) throws StringIndexOutOfBoundsException on an
				// empty string and NullPointerException on a null one.
				String sortString = "" + CharacterParser.converterToFirstSpell("" + vechileType.vechileTypeSeries.charAt(0));

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					vechileType.mSortLetters = sortString.toUpperCase();
				} else {
					vechileType.mSortLetters = "#";
				}
				result.add(vechileType);
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * vechile_id is the primary key, so a row with an id that already exists is not stored;
	 * changing an existing id's row goes through updateOneVechileTypes.
	 */
	public void putOneVechileTypes(VechileType vechileType) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(VECHILE_TYPE_ID, vechileType.vechileTypeId);
			cv.put(VECHILE_TYPE_NAME, vechileType.vechileTypeSeries);
			cv.put(VECHILE_TYPE_IMG_URL, vechileType.vechileTypeImgUrl);
			cv.put(VECHILE_TYPE_SUB_TYPE, vechileType.vechileSubTypes);

			mDB.insert(TABLE_VECHILE_TYPE, null, cv);
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Matches on vechile_id and writes the same id back, so the key does not change. If no row
	 * matches, nothing is updated.
	 */
	public void updateOneVechileTypes(VechileType vechileType) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(VECHILE_TYPE_ID, vechileType.vechileTypeId);
			cv.put(VECHILE_TYPE_NAME, vechileType.vechileTypeSeries);
			cv.put(VECHILE_TYPE_IMG_URL, vechileType.vechileTypeImgUrl);
			cv.put(VECHILE_TYPE_SUB_TYPE, vechileType.vechileSubTypes);
			mDB.update(TABLE_VECHILE_TYPE, cv, VECHILE_TYPE_ID + "=?", new String[] { vechileType.vechileTypeId });
		} catch (SQLiteException e) {
		}
	}

	/**
	 * All inserts run in one transaction. Existing rows are not cleared first, so an id already
	 * present is not overwritten.
	 */
	public void putVechileTypes(List<VechileType> Types) {
		mDB.beginTransaction();
		try {
			for (VechileType vechileType : Types) {
				ContentValues cv = new ContentValues();

				cv.put(VECHILE_TYPE_ID, vechileType.vechileTypeId);
				cv.put(VECHILE_TYPE_NAME, vechileType.vechileTypeSeries);
				cv.put(VECHILE_TYPE_IMG_URL, vechileType.vechileTypeImgUrl);
				cv.put(VECHILE_TYPE_SUB_TYPE, vechileType.vechileSubTypes);

				mDB.insert(TABLE_VECHILE_TYPE, null, cv);
			}
		} catch (SQLiteException e) {
		}
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}

	/**
	 * count(*) yields one row even for an empty table, so an empty table returns 0 through getInt.
	 */
	public int getViolationCount() {
		Cursor cursor = mDB.query(TABLE_VECHILE_TYPE, new String[] { "count(*)" }, null, null, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			return cursor.getInt(0);
		} else {
			return 0;
		}
	}

	/**
	 * Only the argument's vechileTypeId is used; its other fields are ignored.
	 */
	public void clearOneVechileType(VechileType violation) {
		mDB
				.delete(TABLE_VECHILE_TYPE, VECHILE_TYPE_ID + "=?",
						new String[] { violation.vechileTypeId });
	}

	/**
	 * Empties only vechile_types; the vechiles table, cleared by VechileManager.clearAllVechiles,
	 * is left untouched.
	 */
	public void clearAllVechiles() {
		mDB.delete(TABLE_VECHILE_TYPE, null, null);
	}
}
