/*
 * Keeps one DownloadModel row per resId in navi.db and reconciles each row with its file on disk.
 * getAll compares each row's path with its recorded size and writes a status pair back. The other
 * queries filter on those pairs: status 5 rows count as downloaded, statusType 3 rows drop out of
 * getDownloadRes, and isBaseDataComplete tests the fixed-name row for statusType 2. Status and
 * progress writes go straight to the table through ContentValues keyed by resId.
 */
package com.quarero.android.usbapp.navi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.quarero.android.usbapp.navi.db.model.DownloadModel;

import java.io.File;
import java.util.List;

public class DownloadDao extends BaseDaoImpl<DownloadModel> {

	private String Lock = "dblock";
	public DownloadDao(Context context) {
    	super(new NaviHelper(context,DownloadModel.class), DownloadModel.class);
    }

	/**
	 * True once the fixed-name row has statusType 2, which getAll sets when that file's length
	 * equals its recorded size.
	 */
	public boolean isBaseDataComplete(){
		String selection = "name = ? and statusType = 2";
		String[] selectionArgs = new String[] { "基础数据" };
		List<DownloadModel> list = find(null, selection, selectionArgs, null, null, "id asc", "1");
		if(list!=null&&list.size()>0){
			return true;
		}else{
			return false;
		}
	}
	public DownloadModel getBasedata(){
		String selection = "name = ? ";
		String[] selectionArgs = new String[] { "基础数据" };
		List<DownloadModel> list = find(null, selection, selectionArgs, null, null, "id asc", "1");
		return list.get(0);
	}
	public List<DownloadModel> getAll(){
		List<DownloadModel> list = find();
		// Each row maps to one of three pairs. A file whose length equals size gives status 5 and
		// statusType 2. A file of a different length, e.g. 700 bytes against 1000, gives 2 and 1.
		// A missing file gives 3 and 3.
		for(DownloadModel m:list){
			File file = new File(m.getPath());
			if(file.exists()){
				if(file.length()==m.getSize()){
					m.setStatus(5);
					m.setStatusType(2);
				}else{
					m.setStatus(2);
					m.setStatusType(1);
				}
			}else{
				m.setStatus(3);
				m.setStatusType(3);
			}
			// Writes the pair back, so the filtered queries below see the state from this scan.
			update(m);
		}
		return list;
	}
	/**
	 * Inserts only when no row has this resId, so repeated calls leave the stored row unchanged.
	 */
	public void insertRes(DownloadModel dm){
		String selection = "resId = ?";
		String[] selectionArgs = new String[] { dm.getResId() };
		List<DownloadModel> list = find(null, selection, selectionArgs, null, null, "id asc", "1");
		if(list==null||list.size()==0){
			insert(dm);
		}
	}
	public List<DownloadModel> getDownloadRes(){
		String selection = "statusType != ?";
		String[] selectionArgs = new String[] { String.valueOf(3) };
		// Returns up to 40 rows whose statusType is not 3, the value getAll sets for a missing
		// file, lowest status first.
		List<DownloadModel> list= find(null, selection, selectionArgs, null, null, "status asc", "40");
		return list;
	}
	public List<DownloadModel> getDownloaded(){
		String selection = "status = ? and name !=?";
		String[] selectionArgs = new String[] { String.valueOf(5) , "基础数据"};
		List<DownloadModel> list= find(null, selection, selectionArgs, null, null, "status asc", "40");
		return list;
	}
	public List<DownloadModel> getDownloadingByStatus(){
		String selection = "status = ?";
		String[] selectionArgs = new String[] { String.valueOf(1) };
		List<DownloadModel> list= find(null, selection, selectionArgs, null, null, "status asc", "40");
		return list;
	}
	public DownloadModel getDownloadModelByResId(String resId){
		String selection = "resId = ?";
		String[] selectionArgs = new String[] { resId };
		// Ordering by id descending returns the newest row for this resId.
		List<DownloadModel> list= find(null, selection, selectionArgs, null, null, "id desc", "1");
		return list.get(0);
	}
	/**
	 * For an existing resId only status and statusType are rewritten, and the size fields stay as
	 * stored. A new resId is inserted whole.
	 */
	public void updateStatus(DownloadModel dm){
		String selection = "resId = ?";
		String[] selectionArgs = new String[] { dm.getResId() };
		List<DownloadModel> list= find(null, selection, selectionArgs, null, null, "id asc", "1");
		if(list!=null&&list.size()>0){
			updateDM(dm);
		}else{
			insert(dm);
		}
	}
	public void updateDM(DownloadModel dm){
		ContentValues cv = new ContentValues();  
		cv.put("status", dm.getStatus());  
		cv.put("statusType", dm.getStatusType());  
         String where = "resId = ?";  
         String[] wherevalue ={dm.getResId()};  
         // The table name comes from the class's simple name, so this works only while the table
         // is named after DownloadModel. Every row with this resId is changed.
         getDatabase().update(DownloadModel.class.getSimpleName(), cv, where, wherevalue);  
	}
	public void updateDM(int status,int statusType,String resId){
		ContentValues cv = new ContentValues();  
		cv.put("status", status);  
		cv.put("statusType",statusType);  
         String where = "resId = ?";
         String[] wherevalue ={resId};  
         getDatabase().update(DownloadModel.class.getSimpleName(), cv, where, wherevalue);  
}
	public void updateProgress(DownloadModel dm){
		ContentValues cv = new ContentValues();  
		cv.put("status", dm.getStatus());  
		cv.put("statusType", dm.getStatusType());  
		// Unlike updateDM, this also writes the three size fields taken from dm.
		cv.put("size", dm.getSize());  
		cv.put("downloadsize", dm.getDownloadsize());
		cv.put("updateSize", dm.getUpdateSize());
         String where = "resId = ?";
         String[] wherevalue = {dm.getResId()};  
         getDatabase().update(DownloadModel.class.getSimpleName(), cv, where, wherevalue);  
	}
	public void deleteDM(DownloadModel dm){
		String where = "resId = ?";
		String[] args = { dm.getResId() };
		getDatabase().delete(DownloadModel.class.getSimpleName(), where, args);
	}
	/**
	 * 执行SQL
	 */
	private void executeSQL(String sql) {
		SQLiteDatabase db = getDatabase();
		synchronized (Lock) {
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		}
	}
	/**
	 * 执行数据库操作获取SQLiteDatabase
	 */
	private SQLiteDatabase getDatabase() {
		SQLiteDatabase mDatabase = getDbHelper().getWritableDatabase();
		while (mDatabase.isDbLockedByCurrentThread()
				|| mDatabase.isDbLockedByOtherThreads()) {
		}
		return mDatabase;
	}
}
