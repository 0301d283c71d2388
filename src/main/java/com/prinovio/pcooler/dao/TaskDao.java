/*
 * Keeps a SQLite database, task.db, with one row per cleaned package and its last-used stamp. add
 * writes or overwrites a package's row; selecttime reads it back. Each call opens the database and
 * closes it before returning.
 */
package com.prinovio.pcooler.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinovio.pcooler.bean.TaskDbbean;

/**
 * Package name and last-used stamp of each cleaned app.
 */
public class TaskDao extends SQLiteOpenHelper {

    public TaskDao(Context context) {
        super(context, "task.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making packname the primary key lets "insert or replace" keep one row per package,
        // overwriting its stamp.
        db.execSQL("create table task (packname text primary key, lasttime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String packname, long lasttime) {
        SQLiteDatabase db = getWritableDatabase();
        // Values are bound as arguments rather than built into the SQL text.
        db.execSQL("insert or replace into task (packname, lasttime) values (?, ?)", new Object[]{packname, lasttime});
        db.close();
    }

    /**
     * null when the app was never cleaned.
     */
    public TaskDbbean selecttime(String packname) {
        TaskDbbean bean = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select lasttime from task where packname = ?", new String[]{packname});
        // No row leaves bean null, which callers read as never cleaned.
        if (cursor.moveToFirst()) {
            bean = new TaskDbbean();
            bean.setPackname(packname);
            bean.setLasttime(cursor.getLong(0));
        }
        cursor.close();
        db.close();
        return bean;
    }
}
