/*
 * Stores Poi rows in groups told apart by type. Type 0 rows are read by getFavPoi, checked by
 * isCollect and removed by the deletePoi overloads. insertHistory adds type 1 rows, and types 1
 * and 2 together form the list that getListPoi reads newest curtime first and deleteListPoi
 * clears. insertNaviPoi and insertHistory refresh an existing row's curtime instead of adding a
 * duplicate, while insertFav simply skips the insert.
 */
package com.quarero.android.usbapp.navi.db;

import android.content.Context;
import android.util.Log;

import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.quarero.android.usbapp.navi.db.model.Poi;

import java.util.List;

public class PoiDao extends BaseDaoImpl<Poi> {
	
	public PoiDao(Context context){
		super(new NaviHelper(context,Poi.class), Poi.class);
	}
	
	/**
	 * Matches only a type 2 row with the same name. The new poi is inserted with whatever type the
	 * caller set, so later calls find it only if that type is 2.
	 */
	public void insertNaviPoi(Poi poi){
		String selection = "type = 2 and name=?";
		String[] selectionArgs = new String[] { poi.getName()};
		List<Poi> list = find(null, selection, selectionArgs, null, null, "id desc", "1");
		long curtime = System.currentTimeMillis();
		if(list==null||list.size()==0){
			poi.setCurtime(curtime);
			insert(poi);
		}else{
			Poi p = list.get(0);
			p.setCurtime(curtime);
			update(p);
		}
	}
	public List<Poi> getFavPoi(String limt){
		String selection = "type = ?";
		String[] selectionArgs = new String[] { String.valueOf(0)};
		// limt is passed as the query's row limit; e.g. "5" returns the five highest-id type 0
		// rows.
		List<Poi> list = find(null, selection, selectionArgs, null, null, "id desc",limt);
		return list;
	}
	public boolean isCollect(String name,String lat,String lon){
		String selection = "name = ? and type = ? and lat=? and lon=?";
		String[] selectionArgs = new String[] { name,"0",lat,lon };
		List<Poi> list = find(null, selection, selectionArgs, null, null, "id desc",null);
		if(list!=null&&list.size()>0){
			return true;
		}else{
			return false;
		}
	}
	public List<Poi> selectPoi(int type){
		String selection = "type = ?";
		String[] selectionArgs = new String[] { String.valueOf(type)};
		List<Poi> list = find(null, selection, selectionArgs, null, null, "id desc", "20");
		return list;
	}
	public List<Poi> selectPoi(int type,String oder){
		String selection = "type = ?";
		String[] selectionArgs = new String[] { String.valueOf(type)};
		// oder names the column to sort on and " desc" is appended, so pass a bare column name
		// such as curtime.
		List<Poi> list = find(null, selection, selectionArgs, null, null, oder+" desc", "20");
		return list;
	}
	public List<Poi> getListPoi(){
		String selection = "type in (?,?)";
		String[] selectionArgs = new String[] { String.valueOf(1),String.valueOf(2) };
		List<Poi> list = find(null, selection, selectionArgs, null, null, "curtime desc", "20");
		return list;
	}
	/**
	 * The lookup is by name across every type. A key that already exists as any Poi only gets its
	 * curtime refreshed, and no type 1 row is added.
	 */
	public void insertHistory(String key){
		String selection = "name = ?";
		String[] selectionArgs = new String[] { key };
		List<Poi> list = find(null, selection, selectionArgs, null, null, null, "10");
		long curtime = System.currentTimeMillis();
		if(list==null||list.size()==0){
			Poi poi = new Poi();
			poi.setName(key);
			poi.setShowName(key);
			poi.setType(1);
			poi.setCurtime(curtime);
			long id = insert(poi);
			Log.e("carnet", "id="+id);
		}else{
			Poi poi =list.get(0);
			poi.setCurtime(curtime);
			update(poi);
		}
	}
	/**
	 * Skips the insert when any row, of any type, already has this name; the existing row is not
	 * updated.
	 */
	public void insertFav(Poi poi){
		String selection = "name = ?";
		String[] selectionArgs = new String[] { poi.getName() };
		List<Poi> list = find(null, selection, selectionArgs, null, null, null, "10");
		if(list==null||list.size()==0){
			insert(poi);
		}
	}
	public void deleteByType(int type){
    	String sql="DELETE FROM Poi WHERE type =? ";
    	execSql(sql, new String[]{String.valueOf(type)});
    }
	public void deleteListPoi(){
		String sql="DELETE FROM Poi WHERE type in (?,?) ";
		execSql(sql, new String[]{String.valueOf(1),String.valueOf(2)});
	}
	public void deletePoi(String name){
		String sql="DELETE FROM Poi WHERE type =? and name = ?";
	    execSql(sql, new String[]{String.valueOf(0),name});
	}
	/**
	 * Deletes the favourite that isCollect finds: by name and coordinates, so others of the same
	 * name stay.
	 */
	public void deletePoi(String name,String lat,String lon){
		String sql="DELETE FROM Poi WHERE type =? and name = ? and lat=? and lon=?";
		execSql(sql, new String[]{String.valueOf(0),name,lat,lon});
	}
	/**
	 * Only showName changes. name keeps its old value, so later lookups and deletePoi by name
	 * still use oldName.
	 */
	public void updatePoi(String oldName,String newName,String addr){
		String sql=" update Poi set showName = ? where name=? and addr = ?";
		execSql(sql, new String[]{newName,oldName,addr});
	}
}
