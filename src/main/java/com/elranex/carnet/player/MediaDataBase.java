/*
 * Keeps an in-memory SQLite database with one "audio" or "video" table of name, path, song id,
 * album id and info. OpenCreateDB must run before InsertData or Close, because db is null until
 * then. Every row is lost when the database closes.
 */
package com.elranex.carnet.player;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MediaDataBase 
{
    private final  String  DB_NAME="MediaDataBase";//数据库名称 
     
    SQLiteDatabase db;//创建数据库对象
	
	public MediaDataBase() {				
    }
    
	/**
	 * Opens an in-memory database if none is open, then creates the table.
	 */
	public void OpenCreateDB(Media.Type type) {			
        if (db == null || !db.isOpen())
        	db = SQLiteDatabase.create(null);
        String tabName;
        if (type == Media.Type.Audio)
        	tabName = "audio";
        else
        	tabName = "video";
        // Dropping the table first means every call leaves it empty. Any type other than Audio,
        // MediaStore included, uses "video".
        db.execSQL("DROP TABLE IF EXISTS "+tabName);//每次测试创建表之前都会删除之前存在的表
        //创建表
            db.execSQL("CREATE TABLE IF NOT EXISTS "+tabName+
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,path VARCHAR, mSongId INTEGER,mAlbumId INTEGER, info VARCHAR)"
            );        
    }    
 
	public void InsertData(Media.Type type,String name,String path,int songId,int albumId,String info) {		
		String tabName;
        if (type == Media.Type.Audio)
        	tabName = "audio";
        else
        	tabName = "video";
		// NULL lets AUTOINCREMENT assign _id. The five values are bound as parameters in column
		// order: name, path, mSongId, mAlbumId, info.
		db.execSQL("INSERT INTO "+tabName+" VALUES (NULL,?,?,?,?,?)", new Object[]{name, path,songId,albumId,info});
        Log.d("msg", "插入结束");
    }
	
	public void UpdateGrade(){		
		return;
	}
	
	public void UpdateAge(){		
		return;
	}
	
	public void Delete(){	
		Log.d("msg","张三的信息已经被删除");
	}
	
	public void Select(){
		
	}
	
	public void Close()
	{
        db.close();
	}
}
