/*
 * Stores vechile records in the vechiles table and maps each column to a Vechile field through the
 * column-name constants. Rows are read by getVechiles, ordered by vechile_no, or located by
 * findVechileId, which matches location and number together. Writes insert, replace, update by id,
 * or update by id and location. No write method puts vechile_id into its values, so new rows take
 * SQLite's autoincrement key and updates leave existing keys as they are.
 */
package com.elranex.carnet.violation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class VechileManager {

	public static final String TABLE_VECHILE = "vechiles";

	public static final String VECHILE_ID = "vechile_id";

	public static final String VECHILE_SIZE_TYPE = "vechile_size_type";

	public static final String VECHILE_NO = "vechile_no";

	public static final String VECHILE_APIKEY = "vechile_apiKey";

	public static final String VECHILE_PARAM = "vechile_param";

	public static final String VECHILE_OPTION_FIELDS = "vechile_option_fields";

	public static final String VECHILE_VIOLATIONS = "vechile_violations";

	public static final String VECHILE_LOC = "vechile_location";

	public static final String VECHILE_LAST_UPDATE_TIME = "vechile_last_update_time";

	public static final String VECHILE_TYPE = "vechile_type";

	public static final String VECHILE_TYPE_IMG = "vechile_type_img";

	/**
	 * One writable handle per manager, opened in the constructor and shared by every method.
	 */
	private SQLiteDatabase mDB;

	public VechileManager(Context context) {
		mDB = new ViolationDBHelper(context).getWritableDatabase();
	}

	public List<Vechile> getVechiles() {
		List<Vechile> result = new ArrayList<Vechile>();

		// vechile_no is TEXT, so the ascending order compares strings: "A10" sorts before "A9".
		Cursor cursor = mDB.query(TABLE_VECHILE, null, null, null, null, null, VECHILE_NO + " asc");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Columns are looked up by name, so this mapping does not depend on the column
				// order in ViolationDBHelper's CREATE TABLE.
				Vechile vechile = new Vechile(cursor.getInt(cursor.getColumnIndex(VECHILE_ID)),
						cursor.getString(cursor.getColumnIndex(VECHILE_SIZE_TYPE)),
						cursor.getString(cursor.getColumnIndex(VECHILE_NO)), cursor.getString(cursor
								.getColumnIndex(VECHILE_APIKEY)), cursor.getString(cursor.getColumnIndex(VECHILE_PARAM)),
						cursor.getString(cursor.getColumnIndex(VECHILE_OPTION_FIELDS)), cursor.getString(cursor
								.getColumnIndex(VECHILE_VIOLATIONS)), cursor.getString(cursor
								.getColumnIndex(VECHILE_LOC)), cursor.getString(cursor.getColumnIndex(VECHILE_TYPE)),
								cursor.getString(cursor.getColumnIndex(VECHILE_TYPE_IMG)), cursor
								.getLong(cursor.getColumnIndex(VECHILE_LAST_UPDATE_TIME)));
				result.add(vechile);
			} while (cursor.moveToNext());
		}
		return result;
	}

	/**
	 * Inserts a new row. The argument's vechileId is ignored, and SQLite gives the row the next
	 * autoincrement key.
	 */
	public void putOneVechiles(Vechile vechile) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(VECHILE_NO, vechile.vechileNo);
			cv.put(VECHILE_SIZE_TYPE, vechile.vechileSizeType);
			cv.put(VECHILE_VIOLATIONS, vechile.vechileViolation);
			cv.put(VECHILE_PARAM, vechile.vechileParam);
			cv.put(VECHILE_OPTION_FIELDS, vechile.vechileParamVlaue);
			cv.put(VECHILE_APIKEY, vechile.vechileApiKey);
			cv.put(VECHILE_LOC, vechile.vechileLocation);
			cv.put(VECHILE_TYPE, vechile.vechileType);
			cv.put(VECHILE_TYPE_IMG, vechile.vechileTypeImg);
			cv.put(VECHILE_LAST_UPDATE_TIME, vechile.lastUpdateTime);

			mDB.insert(TABLE_VECHILE, null, cv);
		} catch (SQLiteException e) {
		}
	}

	/**
	 * Overwrites every column except vechile_id on the row whose key equals vechileId. The key is
	 * bound as a string, so 7 becomes "7". If no row has that key, nothing changes.
	 */
	public void updateOneVechiles(int vechileId, Vechile vechile) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(VECHILE_SIZE_TYPE, vechile.vechileSizeType);
			cv.put(VECHILE_NO, vechile.vechileNo);
			cv.put(VECHILE_VIOLATIONS, vechile.vechileViolation);
			cv.put(VECHILE_PARAM, vechile.vechileParam);
			cv.put(VECHILE_OPTION_FIELDS, vechile.vechileParamVlaue);
			cv.put(VECHILE_APIKEY, vechile.vechileApiKey);
			cv.put(VECHILE_LOC, vechile.vechileLocation);
			cv.put(VECHILE_TYPE, vechile.vechileType);
			cv.put(VECHILE_TYPE_IMG, vechile.vechileTypeImg);
			cv.put(VECHILE_LAST_UPDATE_TIME, vechile.lastUpdateTime);
			mDB
					.update(TABLE_VECHILE, cv, VECHILE_ID + "=?",
							new String[] { String.valueOf(vechileId) });
		} catch (SQLiteException e) {

		}
	}
	/**
	 * Like the two-argument form, but the row must also have vechile_location equal to vLocation.
	 * The location written comes from vechile.vechileLocation, so passing the old location here
	 * and a new one in the object changes the row's location. A mismatch updates nothing.
	 */
	public void updateOneVechiles(int vechileId, String vLocation, Vechile vechile) {
		try {
			ContentValues cv = new ContentValues();

			cv.put(VECHILE_SIZE_TYPE, vechile.vechileSizeType);
			cv.put(VECHILE_NO, vechile.vechileNo);
			cv.put(VECHILE_VIOLATIONS, vechile.vechileViolation);
			cv.put(VECHILE_PARAM, vechile.vechileParam);
			cv.put(VECHILE_OPTION_FIELDS, vechile.vechileParamVlaue);
			cv.put(VECHILE_APIKEY, vechile.vechileApiKey);
			cv.put(VECHILE_LOC, vechile.vechileLocation);
			cv.put(VECHILE_TYPE, vechile.vechileType);
			cv.put(VECHILE_TYPE_IMG, vechile.vechileTypeImg);
			cv.put(VECHILE_LAST_UPDATE_TIME, vechile.lastUpdateTime);
			mDB
			.update(TABLE_VECHILE, cv, VECHILE_ID + "=? and "+VECHILE_LOC+" =? ",
					new String[] { String.valueOf(vechileId), vLocation });
		} catch (SQLiteException e) {
			
		}
	}
	/**
	 * Location and number must both match, so the same vechile_no under two locations gives two
	 * distinct rows. When several rows match, only the first row's id is returned.
	 */
	public int findVechileId(Vechile vechile) {
		int ret = -1;
		Cursor cursor = null;
		try{
			cursor = mDB
					.query(TABLE_VECHILE, null, VECHILE_LOC + " =? and "+VECHILE_NO+" =? ", new String[]{vechile.vechileLocation, vechile.vechileNo}, null, null,
					null);
			// A count above zero means moveToFirst lands on a row before vechile_id is read.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				ret = cursor.getInt(cursor.getColumnIndex(VECHILE_ID));// 存在返回车辆的Id
			}
		}catch (SQLiteException e) {
		}finally {
			// Closing in finally releases the cursor on every path, including when the query
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;//不存在返回-1
	}

	/**
	 * replace() issues INSERT OR REPLACE. With no vechile_id in the values and the primary key as
	 * the table's only unique constraint, no existing row conflicts, so a new row is added rather
	 * than an existing one replaced.
	 */
	public void replaceVechile(Vechile vechile) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(VECHILE_NO, vechile.vechileNo);
			cv.put(VECHILE_SIZE_TYPE, vechile.vechileSizeType);
			cv.put(VECHILE_VIOLATIONS, vechile.vechileViolation);
			cv.put(VECHILE_PARAM, vechile.vechileParam);
			cv.put(VECHILE_OPTION_FIELDS, vechile.vechileParamVlaue);
			cv.put(VECHILE_APIKEY, vechile.vechileApiKey);
			cv.put(VECHILE_LOC, vechile.vechileLocation);
			cv.put(VECHILE_TYPE, vechile.vechileType);
			cv.put(VECHILE_TYPE_IMG, vechile.vechileTypeImg);
			cv.put(VECHILE_LAST_UPDATE_TIME, vechile.lastUpdateTime);
			mDB.replace(TABLE_VECHILE, null, cv);
		} catch (SQLiteException e) {
		}
	}

	/**
	 * All inserts share one transaction, so the list is committed once rather than once per row.
	 * Unlike CityManager.putProvinces, existing rows are kept.
	 */
	public void putVechiles(List<Vechile> provinces) {
		mDB.beginTransaction();
		try {
			for (Vechile vechile : provinces) {
				ContentValues cv = new ContentValues();

				cv.put(VECHILE_SIZE_TYPE, vechile.vechileSizeType);
				cv.put(VECHILE_NO, vechile.vechileNo);
				cv.put(VECHILE_VIOLATIONS, vechile.vechileViolation);
				cv.put(VECHILE_PARAM, vechile.vechileParam);
				cv.put(VECHILE_OPTION_FIELDS, vechile.vechileParamVlaue);
				cv.put(VECHILE_APIKEY, vechile.vechileApiKey);
				cv.put(VECHILE_LOC, vechile.vechileLocation);
				cv.put(VECHILE_TYPE, vechile.vechileType);
				cv.put(VECHILE_TYPE_IMG, vechile.vechileTypeImg);
				cv.put(VECHILE_LAST_UPDATE_TIME, vechile.lastUpdateTime);
				mDB.insert(TABLE_VECHILE, null, cv);
			}
		} catch (SQLiteException e) {
		}
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
	}

	/**
	 * SELECT count(*) returns exactly one row even for an empty table, so the value 0 normally
	 * comes from that row and the else branch covers only a cursor with no row.
	 */
	public int getVechileCount() {
		Cursor cursor = null;
		int ret = 0;
		try{
			cursor = mDB.query(TABLE_VECHILE, new String[] { "count(*)" }, null,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				ret = cursor.getInt(0);
			} else {
				ret = 0;
			}
		}catch (SQLiteException e) {
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

	/**
	 * Deleting a key that no row has affects nothing.
	 */
	public void clearOneVechiles(int vId) {
		mDB.delete(TABLE_VECHILE, VECHILE_ID + "=?", new String[] { String.valueOf(vId) });
	}

	/**
	 * Only the argument's vechileId is used. An object made with the ten-argument constructor
	 * carries -1, which matches no key SQLite assigns, so nothing is deleted.
	 */
	public void clearOneVechiles(Vechile vId) {
		mDB.delete(TABLE_VECHILE, VECHILE_ID + "=?", new String[] { String.valueOf(vId.vechileId) });
	}

	public void clearAllVechiles() {
		mDB.delete(TABLE_VECHILE, null, null);
	}
}
