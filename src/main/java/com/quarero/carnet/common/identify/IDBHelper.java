/*
 * Opens identify.db and keeps one table, named by IdentifyManager.TABLE_NAME, with an
 * autoincrement id and type and code text columns. onCreate builds the table and seeds 23
 * type/code rows. onUpgrade rebuilds the table the same way, so a version change discards every
 * stored row. The one-argument onUpgrade leaves the rebuilt table empty, which IdentifyManager
 * relies on before it inserts rows from the server.
 */
package com.quarero.carnet.common.identify;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IDBHelper extends SQLiteOpenHelper {
	public static final String TAG = "IDBHelper";

	private static final String DB_NAME = "identify.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which replaces
	 * whatever the table held with the seed rows.
	 */
	private static final int DB_VERSION = 1;
	
	public IDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
		initData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows loaded from the server are lost here too, and onCreate then reseeds the defaults.
		db.execSQL("DROP TABLE IF EXISTS " + IdentifyManager.TABLE_NAME);
		onCreate(db);
	}

	public void onUpgrade(SQLiteDatabase db) {
		// This is not a SQLiteOpenHelper callback: it skips initData so the caller can fill the
		// table itself.
		db.execSQL("DROP TABLE IF EXISTS " + IdentifyManager.TABLE_NAME);
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		// Because the table is dropped first, the IF NOT EXISTS clause below never keeps an old
		// table, and the table is always created fresh with the current columns.
		db.execSQL("DROP TABLE IF EXISTS " + IdentifyManager.TABLE_NAME);
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ IdentifyManager.TABLE_NAME
				+ " ("
				+ IdentifyManager.FIELD_IDENTIFY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ IdentifyManager.FIELD_IDENTIFY_TYPE
				+ " TEXT,"
				+ IdentifyManager.FIELD_IDENTIFY_CODE+" TEXT)");
	}

	private void initData(SQLiteDatabase db) {
		// Right after createTable the count is 0, so every seed row is inserted on both the create
		// path and the upgrade path.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM "
				+ IdentifyManager.TABLE_NAME + ";", null);
		int count = 0;
		// A null or empty cursor leaves count at 0, so seeding still goes ahead.
		if (c != null && c.moveToFirst()) {
			count = c.getInt(0);
		}
		if (count == 0) {
			// Values are passed as bind arguments, and the column names written here must stay
			// equal to FIELD_IDENTIFY_TYPE and FIELD_IDENTIFY_CODE.
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOFTWARE", "V" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOFTWARE", "M" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"PRODUCT", "V" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"PRODUCT", "B" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"PRODUCT", "R" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"OSTYPE", "A00" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"OSTYPE", "W00" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "QZT2" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "RORK" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "FS6Q" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "ABA7" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "ABAC" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "ABA9" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"ICCHIP", "0000" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY", "D000" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY", "D001" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY", "DM01" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY","D003"});
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY","D004"});
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY","D005"});
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"SOLUTION_COMPANY_PLATFORM", "0" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"MANUFACTURER", "M000" });
			db.execSQL("insert into "
					+ IdentifyManager.TABLE_NAME
					+ " (identify_type,identify_code) values (?,?)", new Object[] {
					"MANUFACTURER", "M001" });

		}

	}
}
