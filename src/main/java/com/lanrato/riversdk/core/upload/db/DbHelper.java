/*
 * Creates the SQLite database file that holds the upload_info table, with one row per upload and
 * the same seven fields as UploadInfo.
 */
package com.lanrato.riversdk.core.upload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of log uploads that LogDao keeps.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "riversdk_upload.db";
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "upload_info";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite INTEGER holds up to 64 bits, so fileSize fits UploadInfo's long. The table has no
        // primary key, so keeping uploadId unique is left to the code that writes rows.
        db.execSQL("create table " + TABLE_NAME + " (uploadId TEXT, token TEXT, finishedParts INTEGER, totalParts INTEGER, fileName TEXT, filePath TEXT, fileSize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
