/*
 * Opens the SQLite database "carnet.db" at version 1 with no table classes passed up front; the
 * second constructor creates one table on demand. It reads the name from the class's Table
 * annotation and queries sqlite_master for it. TableHelper.createTable runs only when no table by
 * that name exists, so building it again for the same class creates nothing new.
 */
package com.quarero.carnet.common.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;

public class DBCarNet extends MyDBHelper {
	private static final String DBNAME = "carnet.db";
	private static final int VERSION = 1;
	private static final Class<?>[] clazz = { };
	public DBCarNet(Context context) {
		super(context, DBNAME, null, VERSION, clazz);
	}
	public DBCarNet(Context context,Class<?> tableClazz){
		super(context, DBNAME, null, VERSION, clazz);
		// A class without the Table annotation is skipped with no table and no log line.
		if(tableClazz.isAnnotationPresent(Table.class)){
			Table table = tableClazz.getAnnotation(Table.class);
			String tableName = table.name();
			if(!isExistTable(tableName)){
				TableHelper.createTable(getWritableDatabase(), tableClazz);
			}else{
				Log.i("carnet", tableName+" already is exist");	
			}
		}
	}
	private boolean isExistTable(String tableName){
		String sql = "select count(*) as c from sqlite_master where type ="+
		"'table' and name =?;";
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { tableName });
		boolean result = false;
		// count(*) yields exactly one row; a count above zero means a table with that exact name
		// is present.
		if(cursor.moveToNext()){
			int count = cursor.getInt(0);
			if(count>0){
				result = true;				
			}
		}
		return result;
	}
	
}
