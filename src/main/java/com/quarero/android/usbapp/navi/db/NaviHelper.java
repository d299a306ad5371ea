/*
 * Opens navi.db at schema version 3 and creates model tables on demand. Each DAO passes its model
 * class, and the constructor creates that class's annotated table when sqlite_master lacks it. On
 * upgrade the Poi table is dropped after the base handling.
 */
package com.quarero.android.usbapp.navi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;
import com.quarero.android.usbapp.navi.db.model.Poi;

public class NaviHelper extends MyDBHelper{
	private final static String DBNAME = "navi.db";
	private final static int DBVERSION = 3;
	/**
	 * Left empty, so no classes are handed to the base helper and tables come from the per-class
	 * check below.
	 */
	private final static Class<?>[] clazz = new Class<?>[]{
	};
	public NaviHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }
    public NaviHelper(Context context, Class<?> cls){
		super(context,DBNAME, null, DBVERSION, clazz);
		
		// create the table for this model if it does not exist yet
		if(cls.isAnnotationPresent(Table.class)){
    		Table table = cls.getAnnotation(Table.class);
    		String tableName = table.name();
    		// The existence check opens the database first, so a pending onUpgrade runs before it,
    		// and a just-dropped Poi table is seen as missing and created again here.
    		if (!isExistTable(tableName)) {
    			TableHelper.createTable(this.getWritableDatabase(), cls);
    		}
    		
    	}
	}

	private boolean isExistTable(String name){    
		boolean result = false;    
		Cursor cursor = null;    
		// Counts sqlite_master entries of type table with this name; any count above zero means
		// the table exists.
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"+name+"';";
		cursor = getReadableDatabase().rawQuery(sql, null);    
		if(cursor.moveToNext()){       
			  int count = cursor.getInt(0);       
			  if(count>0){            
				  result = true;       
				}    
			} 		
		return result;
		}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		TableHelper.dropTable(db, Poi.class);
	}

}
