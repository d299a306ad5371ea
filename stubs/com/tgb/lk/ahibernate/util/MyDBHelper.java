/*
 * Stand-in for AHibernate (com.tgb.lk.ahibernate), which no registry serves: an SQLiteOpenHelper that
 * creates the tables of the entity classes it is given, and drops and recreates them on an upgrade.
 */
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    private final Class<?>[] modelClasses;

    public MyDBHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
                      Class<?>[] modelClasses) {
        super(context, databaseName, factory, databaseVersion);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> c : modelClasses) {
            TableHelper.createTable(db, c);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> c : modelClasses) {
            TableHelper.dropTable(db, c);
        }
        onCreate(db);
    }
}
