/*
 * Keeps a private SQLite file of scanned audio and video entries and turns its rows into sortable
 * list items for the player. Table lifecycle is handled by static methods that each open the same
 * database file through the Context, run one statement and close it. The instance reads and
 * inserts through one writable connection that it opens when it is constructed. Because onCreate
 * does nothing, the tables exist only after createMediaTable has run, so that call must come
 * before any insert, query or delete on them. Both tables share one column layout, whose names
 * match the MediaStore column constants used to read and write rows.
 */
package com.elranex.carnet.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class CarNetMediaDBHelper extends SQLiteOpenHelper {

    /**
     * File name shared by the helper constructor and every static method, so both paths reach the
     * same database file.
     */
    public static final String DB_NAME = "media.db";
    private static final int DB_VERSION = 1;
    public static final String TB_AUDIO = "audio";
    public static final String TB_VIDEO = "video";

    /**
     * Field initializers run after the super constructor, so the name and version are already set
     * when this opens, or for a new file creates, the database; every instance query and insert
     * goes through this one connection.
     */
    private SQLiteDatabase mDB = getWritableDatabase();

    public CarNetMediaDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Row holder for inserts; neither insert method writes id, since the autoincrement key assigns
     * it.
     */
    public static class Media {
        String name;
        long size;
        String path;
        String artist;
        long duration;
        int id;

        /**
         * Sets only id, name and path; size and duration stay 0 and artist stays null.
         */
        public Media(int _id, String _name, String _path) {
            id = _id;
            name = _name;
            path = _path;
        }

        /**
         * Form used by the scanner; id stays 0 because inserts never read it.
         */
        public Media(String _name, String _artist, String _path, long _size, long _duration) {
            name = _name;
            path = _path;
            size = _size;
            artist = _artist;
            duration = _duration;
        }
    }

    /**
     * Leaves a new database without tables; they come only from createMediaTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**查询表是否存在*/
    public static boolean tabIsExist(Context context,String tab) {
        // Counts sqlite_master entries of type table with the trimmed name, and a count above zero
        // means true. A null name returns false without opening the file, and any query error is
        // swallowed so the result stays false. Example: " audio " is trimmed to "audio" and
        // matches once createMediaTable has run.
        boolean result = false;
        if (tab == null) {
            return false;
        }
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);

        String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{tab.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
        }

        db.close();

        return result;
    }
    /**清空audio和video表的数据*/
    public static void deleteMediaTable(Context context){
        // Deletes every row through a null where clause but keeps the tables; deleting from a
        // missing table throws, so the tables must be created first.
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            db.delete(TB_AUDIO,null,null);
            db.delete(TB_VIDEO,null,null);
            db.close();
        }
    }

    public static void deleteAudio(Context context,int  id){
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            // The id is bound as text, so 7 becomes "7", and SQLite converts it for comparison
            // against the integer key.
            db.delete(TB_AUDIO,"_id=?",new String[]{id+""});
            db.close();
        }
    }
    public static void deleteVideo(Context context,int  id){
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            db.delete(TB_VIDEO,"_id=?",new String[]{id+""});
            db.close();
        }
    }


    public static void createMediaTable(Context context) {
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            // IF NOT EXISTS makes repeated calls harmless: existing tables and their rows are left
            // as they are, so this can run on every mount or unmount.
            db.execSQL("CREATE TABLE IF NOT EXISTS audio (_id INTEGER PRIMARY KEY autoincrement, _data TEXT, artist TEXT, _size INTEGER, duration INTEGER, title TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS video (_id INTEGER PRIMARY KEY autoincrement, _data TEXT, artist TEXT, _size INTEGER, duration INTEGER, title TEXT)");
            db.close();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**删除audio表*/
    public static void dropAudioTable(Context context) {
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            // Removes the table and its rows, and IF EXISTS keeps a second drop from failing;
            // after this, createMediaTable must run before the instance methods touch the table.
            db.execSQL("DROP TABLE IF EXISTS audio");
            db.close();
        }
    }
    /**删除video表*/
    public static void dropVideoTable(Context context) {
        SQLiteDatabase db = null;
        db = context.openOrCreateDatabase(CarNetMediaDBHelper.DB_NAME, Context.MODE_PRIVATE, null);
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS video");
            db.close();
        }
    }

    /**
     * Reads every video row in table order into list items, fixing the mime type and deriving a
     * sort letter from the title. The video table must exist, because a query on a missing table
     * throws SQLiteException.
     */
    public List<com.elranex.carnet.player.Media.Info> getVideo() {
        CharacterParser characterParser = CharacterParser.getInstance();
        List<com.elranex.carnet.player.Media.Info> mList = new ArrayList<com.elranex.carnet.player.Media.Info>();
        Cursor cursor = null;
        cursor = mDB.query(TB_VIDEO, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                com.elranex.carnet.player.Media.Info mInfo = new com.elranex.carnet.player.Media.Info();
                mInfo.mName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                mInfo.mId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                mInfo.mPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                mInfo.mFileSize = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns.SIZE));
                mInfo.mTime = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DURATION));
                // Fixed wildcard type, because the table stores no mime column.
                mInfo.mMime = "video/*";

                // 汉字转换成拼音
                String pinyin = characterParser.getSelling(mInfo.mName);
                String sortString = null;
                // The sort letter is the first pinyin character upper-cased if it is A to Z, else
                // "#". Example: pinyin "zhou" gives "Z", while a pinyin starting with "3" gives
                // "#", as does a null or empty pinyin.
                if (pinyin == null || pinyin.length() == 0)
                    mInfo.mSortLetters = "#";
                else {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        mInfo.mSortLetters = sortString.toUpperCase();
                    } else {
                        mInfo.mSortLetters = "#";
                    }
                }
                mList.add(mInfo);

            } while (cursor.moveToNext());
        }
        return mList;
    }

    /**
     * Same mapping as getVideo plus the artist column, with the audio wildcard type.
     */
    public List<com.elranex.carnet.player.Media.Info> getAudio() {
        CharacterParser characterParser = CharacterParser.getInstance();
        List<com.elranex.carnet.player.Media.Info> mList = new ArrayList<com.elranex.carnet.player.Media.Info>();

        Cursor cursor = null;
        cursor = mDB.query(TB_AUDIO, null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                com.elranex.carnet.player.Media.Info mInfo = new com.elranex.carnet.player.Media.Info();
                mInfo.mName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                mInfo.mId = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                mInfo.mPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                mInfo.mFileSize = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns.SIZE));
                mInfo.mTime = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DURATION));
                mInfo.mAritst = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                mInfo.mMime = "audio/*";
                // Replaces the size read from the row above, so every audio item reports -1.
                mInfo.mFileSize = -1;

                // 汉字转换成拼音
                String pinyin = characterParser.getSelling(mInfo.mName);
                String sortString = null;
                if (pinyin == null || pinyin.length() == 0)
                    mInfo.mSortLetters = "#";
                else {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        mInfo.mSortLetters = sortString.toUpperCase();
                    } else {
                        mInfo.mSortLetters = "#";
                    }
                }

                mList.add(mInfo);
            } while (cursor.moveToNext());
        }
        return mList;
    }

    /**
     * Maps Media fields to MediaStore column names that match the CREATE TABLE columns title,
     * _data, _size, artist and duration; _id is left to the autoincrement key. A SQLiteException
     * thrown here is printed and that row is not added.
     */
    public void insertAudio(Media m) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.TITLE, m.name);
            cv.put(MediaStore.MediaColumns.DATA, m.path);
            cv.put(MediaStore.MediaColumns.SIZE, m.size);
            cv.put(MediaStore.Audio.Media.ARTIST, m.artist);
            cv.put(MediaStore.MediaColumns.DURATION, m.duration);
            mDB.insert(TB_AUDIO, null, cv);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same columns as insertAudio, written to the video table; a SQLiteException is dropped
     * without logging.
     */
    public void insertVideo(Media m) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.TITLE, m.name);
            cv.put(MediaStore.MediaColumns.DATA, m.path);
            cv.put(MediaStore.MediaColumns.SIZE, m.size);
            cv.put(MediaStore.Audio.Media.ARTIST, m.artist);
            cv.put(MediaStore.MediaColumns.DURATION, m.duration);
            mDB.insert(TB_VIDEO, null, cv);
        } catch (SQLiteException e) {
        }
    }
}
