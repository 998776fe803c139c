/*
 * Creates the one table that WebOperationsDao names, with four TEXT columns built from its column
 * constants. The caller supplies the file name and version.
 */
package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;

/**
 * Opens the web operations database.
 */
public class SqliteOpenHelper extends SQLiteOpenHelper {

    public SqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; all four columns, the create time
        // included, are TEXT with no key or constraints.
        db.execSQL("create table " + WebOperationsDao.TABLE + " (" + WebOperationsDao.TYPE + " TEXT, "
                + WebOperationsDao.OPERATION + " TEXT, " + WebOperationsDao.EXTENTPARAM + " TEXT, "
                + WebOperationsDao.CREATETIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
