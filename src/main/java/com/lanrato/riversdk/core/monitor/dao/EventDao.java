/*
 * Singleton over a small SQLite database with two tables. One holds a row per event name with its
 * last report time; the other holds a single row, id 1, with how much of the current play_time
 * period has passed. The helper is created on first use from the application context and reused
 * afterwards. recordEvent and hasReportedEvent let callers check for an earlier report, while the
 * throughTime pair carries elapsed time across sessions.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已上报事件记录，以及当前play_time周期已经过的时间（SQLite）
 */
public class EventDao {

    public static final String DB_NAME = "RiverEvents.db";
    private static final int VERSION = 1;
    private static final String TABLE_EVENTS = "ReportedEvents";
    private static final String TABLE_PLAY_TIME = "PlayTime";

    /**
     * volatile makes sure the double-checked creation in getInstance never hands out a half-built
     * object.
     */
    private static volatile EventDao instance;
    private DbHelper dbHelper;

    private EventDao() {
    }

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so two threads cannot each create a helper; the application context keeps an
     * Activity from being held for the life of the process.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Keeps the time of the latest report of the event.
     */
    public void recordEvent(Context context, String eventName) {
        if (eventName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("eventName", eventName);
        values.put("reportTime", System.currentTimeMillis());
        // eventName is the primary key, so REPLACE keeps one row per event and only refreshes
        // reportTime when the same event is recorded again.
        db(context).insertWithOnConflict(TABLE_EVENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasReportedEvent(Context context, String eventName) {
        if (eventName == null) {
            return false;
        }
        Cursor cursor = db(context).rawQuery("select 1 from " + TABLE_EVENTS + " where eventName=?",
                new String[]{eventName});
        try {
            // True whenever a row exists; reportTime is not consulted.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        ContentValues values = new ContentValues();
        // The fixed id 1 together with REPLACE means the table never holds more than one row, and
        // each save overwrites the previous value.
        values.put("id", 1);
        values.put("throughTime", throughTime);
        db(context).insertWithOnConflict(TABLE_PLAY_TIME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long getThroughTimeInPeroid(Context context) {
        Cursor cursor = db(context).rawQuery("select throughTime from " + TABLE_PLAY_TIME + " where id=1", null);
        try {
            // Returns 0 until the first save, for example on a fresh install.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_EVENTS + " (eventName TEXT PRIMARY KEY, reportTime INTEGER)");
            db.execSQL("create table " + TABLE_PLAY_TIME + " (id INTEGER PRIMARY KEY, throughTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
