/*
 * Reads BaseDataModel rows through the ahibernate base DAO, backed by a NaviHelper that creates
 * the model's table when it is annotated and missing. One query picks the first row with
 * downloadStatus 3. Two raw SUM queries total downloadSize and totalSize over every row, so a
 * caller can compare the two sums.
 */
package com.quarero.android.usbapp.navi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.quarero.android.usbapp.navi.db.model.BaseDataModel;

import java.util.List;

public class BaseDataDao extends BaseDaoImpl<BaseDataModel> {
	public BaseDataDao(Context context) {
    	super(new NaviHelper(context,BaseDataModel.class), BaseDataModel.class);
    }
	
	/**
	 * Returns the lowest-id row whose downloadStatus is 3, limited to one row, or null when no row
	 * matches.
	 */
	public BaseDataModel getDownloadModel(){
		String selection = "downloadStatus = ?";
		String[] selectionArgs = new String[] { String.valueOf(3) };
		List<BaseDataModel> list = find(null, selection, selectionArgs, null, null, "id asc", "1");
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	public int getCurrentSize(){
		int sum =0;
		// An aggregate without GROUP BY yields exactly one row, so the loop below reads a single
		// value.
		String sum_dbString="select sum(downloadSize) from BaseDataModel";  
	    Cursor cur = getDatabase().rawQuery(sum_dbString, null);  
	    if(cur != null && cur.moveToFirst()){  
	        do{  
	            sum = cur.getInt(0);  
	        }while(cur.moveToNext());  
	    }  
		return sum;
	}
	public int getTotalSize(){
		int sum =0;
		String sum_dbString="select sum(totalSize) from BaseDataModel";  
	    Cursor cur = getDatabase().rawQuery(sum_dbString, null);  
	    if(cur != null && cur.moveToFirst()){  
	        do{  
	            sum = cur.getInt(0);  
	        }while(cur.moveToNext());  
	    }  
		return sum;
	}
	private SQLiteDatabase getDatabase() {
		SQLiteDatabase mDatabase = getDbHelper().getWritableDatabase();
		// busy-wait until the database is no longer locked
		while (mDatabase.isDbLockedByCurrentThread()
				|| mDatabase.isDbLockedByOtherThreads()) {
		}
		return mDatabase;
	}
}
