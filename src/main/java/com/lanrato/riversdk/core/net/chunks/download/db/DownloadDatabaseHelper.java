/*
 * Creates the SQLite schema for resumable downloads. onCreate runs only when the database file is
 * first created, so an installed database keeps the schema it was made with.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Resume data of multi-chunk downloads: one row per chunk and one per file.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "riversdk_download.db";
    private static final int VERSION = 1;
    public static final String CHUNK_TABLE = "download_chunk";
    public static final String FILE_TABLE = "download_file";

    public DownloadDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows carry no key; a chunk row ties to its file row only through the same url text.
        db.execSQL("create table " + CHUNK_TABLE + " (chunk_id INTEGER, start_position INTEGER, end_position INTEGER, completed_size INTEGER, url TEXT)");
        // Column names here are camelCase, unlike the chunk table, and queries must use them as
        // spelled.
        db.execSQL("create table " + FILE_TABLE + " (name TEXT, filePath TEXT, url TEXT, completedSize INTEGER, fileSize INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
