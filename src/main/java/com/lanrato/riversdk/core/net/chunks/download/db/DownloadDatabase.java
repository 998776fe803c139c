/*
 * Keeps download state in two SQLite tables reached through DownloadDatabaseHelper: one row per
 * chunk (chunk_id, url, start and end position, completed_size) and one file record per URL (name,
 * path, completed size, file size, status). It is a lazily built singleton, and init must be
 * called before the first getInstance, since the helper is created from appContext at that moment.
 * Each write runs in its own transaction; a SQLException (any exception in the delete methods) is
 * printed and the transaction ends unmarked, so it rolls back without reaching the caller.
 * Chunk-table writes and file-table writes are serialized on separate locks, while the delete
 * methods and all queries take no lock.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.chunks.download.model.DownloadFileInfo;
import com.lanrato.riversdk.core.net.chunks.download.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

    private static Context appContext;
    private static DownloadDatabaseHelper helper;
    /**
     * Separate monitors, so a chunk progress update doesn't wait behind a file-record update.
     */
    private static final byte[] chunkLock = new byte[]{};
    private static final byte[] fileLock = new byte[]{};
    /**
     * Volatile so the double-checked read in getInstance sees a fully built object.
     */
    private static volatile DownloadDatabase instance;

    private DownloadDatabase() {
    }

    /**
     * Must run before the first getInstance; a later call changes appContext but not the helper
     * already built.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    // Assigned before instance, so a thread that sees instance also sees helper.
                    helper = new DownloadDatabaseHelper(appContext);
                    instance = new DownloadDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * True when the chunk table has no row for the URL; the file table is not consulted, so a URL
     * whose chunks all finished and were deleted counts as new.
     */
    public boolean isUrlNew(String url) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select count(*) from " + DownloadDatabaseHelper.CHUNK_TABLE + " where url=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    /**
     * One transaction for the whole list: the first failing insert skips the rest and rolls back
     * every row of the batch.
     */
    public void insertChunks(List<DownloadInfo> chunks) {
        synchronized (chunkLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (DownloadInfo downloadInfo : chunks) {
                    db.execSQL("insert into " + DownloadDatabaseHelper.CHUNK_TABLE
                                    + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                            new Object[]{downloadInfo.getChunkId(), downloadInfo.getStartPosition(),
                                    downloadInfo.getEndPosition(), downloadInfo.getCompletedSize(), downloadInfo.getUrl()
                            });
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void insertChunk(DownloadInfo downloadInfo) {
        synchronized (chunkLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("insert into " + DownloadDatabaseHelper.CHUNK_TABLE
                                + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                        new Object[]{downloadInfo.getChunkId(), downloadInfo.getStartPosition(),
                                downloadInfo.getEndPosition(), downloadInfo.getCompletedSize(), downloadInfo.getUrl()
                        });
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns an empty list when no row matches; the column order matches the DownloadInfo
     * constructor.
     */
    public List<DownloadInfo> queryChunks(String url) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select chunk_id, url, start_position, end_position, completed_size from " + DownloadDatabaseHelper.CHUNK_TABLE + " where url=?",
                new String[]{url});
        while (cursor.moveToNext()) {
            downloadInfos.add(new DownloadInfo(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    cursor.getLong(4)));
        }
        cursor.close();
        return downloadInfos;
    }

    public void insertFileInfo(DownloadFileInfo fileInfo) {
        synchronized (fileLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("insert into " + DownloadDatabaseHelper.FILE_TABLE
                        + " (name, filePath, url, completedSize, fileSize, status) values(?, ?, ?, ?, ?, ?)",
                        new Object[]{fileInfo.getName(),
                                fileInfo.getFilePath(), fileInfo.getUrl(), fileInfo.getCompletedSize(), fileInfo.getFileSize(), fileInfo.getStatus()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets an absolute value on the row matched by both chunk_id and url; with no such row nothing
     * changes.
     */
    public void updateCompletedSize(String url, int chunkId, long completedSize) {
        synchronized (chunkLock) {
            String sql = "update " + DownloadDatabaseHelper.CHUNK_TABLE + " set completed_size  = ? where chunk_id =? and url=?";
            Object[] objects = {completedSize, chunkId, url};
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, objects);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateFileStatus(String url, int status) {
        synchronized (fileLock) {
            String sql = "update " + DownloadDatabaseHelper.FILE_TABLE + " set status = ? where url = ?";
            Object[] objects = {status, url};
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, objects);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Every file record, with the same column order as queryFileInfo.
     */
    public List<DownloadFileInfo> queryAllFileInfos() {
        List<DownloadFileInfo> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select name, filePath, url, completedSize, fileSize, status from "
                + DownloadDatabaseHelper.FILE_TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DownloadFileInfo fileInfo = new DownloadFileInfo(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5)
                    );
            list.add(fileInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Overwrites completedSize and status with the given values rather than adding to them.
     */
    public void updateFileProgress(String url, long completedSize, int status) {
        synchronized (fileLock) {
            String sql = "update " + DownloadDatabaseHelper.FILE_TABLE + " set completedSize = ?, status = ? where url = ?";
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, new Object[]{completedSize, status, url});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns null when no record matches, and only the first row when several do.
     */
    public DownloadFileInfo queryFileInfo(String url) {
        DownloadFileInfo info;
        String sql = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDatabaseHelper.FILE_TABLE + " where url = ?";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        if (cursor.moveToNext()) {
            info = new DownloadFileInfo(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));

        } else {
            info = null;
        }
        cursor.close();
        return info;
    }

    //删除缓存的数据
    public void deleteChunk(String url, int chunkId) {
        // Matches on url and chunk_id together.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE from " + DownloadDatabaseHelper.CHUNK_TABLE + " where url = ? and chunk_id=?";
            db.execSQL(sql, new Object[]{url, chunkId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every chunk row for the URL but keeps its file record.
     */
    public void deleteChunksByUrl(String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DownloadDatabaseHelper.CHUNK_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both tables are cleared in one transaction, so either both deletes take effect or neither
     * does.
     */
    public void deleteTaskByUrl(String url) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DownloadDatabaseHelper.CHUNK_TABLE, " url = ?", new String[]{url});
            db.delete(DownloadDatabaseHelper.FILE_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        // Only the helper is closed; instance stays set.
        helper.close();
    }

}
