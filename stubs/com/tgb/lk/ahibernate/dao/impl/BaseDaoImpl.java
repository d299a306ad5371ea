/*
 * Stand-in for AHibernate (com.tgb.lk.ahibernate), which no registry serves: a DAO over one entity
 * class, mapping rows to objects by TableHelper's rules (columns named as the fields).
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {

    private final SQLiteOpenHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;

    public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
        this.dbHelper = dbHelper;
        this.clazz = clazz;
        this.tableName = TableHelper.tableName(clazz);
    }

    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    public List<T> find() {
        return find(null, null, null, null, null, null, null);
    }

    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts the entity (its id is given by the table) and returns the new row id. */
    public long insert(T entity) {
        long id = dbHelper.getWritableDatabase().insert(tableName, null, toValues(entity));
        setId(entity, id);
        return id;
    }

    /** Updates the row with the entity's id. */
    public void update(T entity) {
        Object id = getId(entity);
        dbHelper.getWritableDatabase().update(tableName, toValues(entity), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void execSql(String sql, Object[] bindArgs) {
        dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
    }

    private T toEntity(Cursor cursor) {
        try {
            T entity = clazz.newInstance();
            for (Field f : TableHelper.columns(clazz)) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == int.class || type == Integer.class) {
                    f.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    f.set(entity, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    f.set(entity, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(entity, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    f.set(entity, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    f.set(entity, cursor.getDouble(index));
                } else if (type == byte[].class) {
                    f.set(entity, cursor.getBlob(index));
                } else if (type == String.class) {
                    f.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : TableHelper.columns(clazz)) {
                if ("id".equals(f.getName())) {
                    continue;
                }
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else if (v instanceof byte[]) {
                    values.put(f.getName(), (byte[]) v);
                } else {
                    values.put(f.getName(), String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private Field idField() {
        for (Field f : TableHelper.columns(clazz)) {
            if ("id".equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private Object getId(T entity) {
        try {
            Field f = idField();
            return f == null ? null : f.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void setId(T entity, long id) {
        try {
            Field f = idField();
            if (f == null || id < 0) {
                return;
            }
            if (f.getType() == int.class || f.getType() == Integer.class) {
                f.set(entity, (int) id);
            } else if (f.getType() == long.class || f.getType() == Long.class) {
                f.set(entity, id);
            } else if (f.getType() == String.class) {
                f.set(entity, String.valueOf(id));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
