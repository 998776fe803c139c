/*
 * Stores upload records in an SQLite table, one row per upload with its upload id, token, finished
 * and total part counts, file name, path and size. init must store a context before the first
 * getInstance, which builds the shared DbHelper that every method uses. Rows are looked up by file
 * path and changed or removed by upload id. insert and the two updates hold LOCK and wrap their
 * statement in a transaction, and SQL failures in the writes are printed and swallowed rather than
 * thrown.
 */
package com.lanrato.riversdk.core.upload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传记录的dao层，对上传任务的记录操作
 */
public class LogDao {

    public static final String TAG = "LogDao";

    /**
     * Application context taken in init, so the static field never keeps an Activity alive.
     */
    private static Context context;

    private static DbHelper dbHelper;

    private static volatile LogDao instance;

    /**
     * Zero-length array used only as the monitor for the write methods that synchronize on it.
     */
    private static final byte[] LOCK = new byte[0];

    private LogDao(){

    }

    public static void init(Context c){
        context = c.getApplicationContext();
    }

    public static LogDao getInstance() {
        if(instance == null){
            synchronized (LogDao.class){
                if (instance == null){
                    // The helper is built from the context saved by init, so init must run before
                    // the first getInstance call. If it doesn't, DbHelper receives a null context.
                    // It is set before instance, so a thread that sees instance also sees it.
                    dbHelper = new DbHelper(context);
                    instance = new LogDao();
                }
            }
        }
        return instance;
    }

    public boolean isNewFilePath(String path){
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean isNewPath = false;
        // count(*) returns exactly one row even with no match, so moveToFirst always lands on a
        // row and getInt(0) is the match count.
        Cursor cursor = database.rawQuery("select count(*) from " + DbHelper.TABLE_NAME + " where filePath=?",new String[] { path});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // Only a count of zero makes the path new; one or more matching rows, duplicates included,
        // give false.
        if (count == 0){
            isNewPath = true;
        }
        cursor.close();
        return isNewPath;
    }

    public void insert(UploadInfo uploadInfo){
        synchronized (LOCK) {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                // Nothing here checks for an existing row with the same filePath; isNewFilePath
                // reports whether one exists. Values bind in the column order listed.
                sqLiteDatabase.execSQL("insert into " +
                                DbHelper.TABLE_NAME +
                                "(uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize) values (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{uploadInfo.getUploadId(), uploadInfo.getToken(), uploadInfo.getFinishedParts()
                                , uploadInfo.getTotalParts(), uploadInfo.getFileName(), uploadInfo.getFilePath(), uploadInfo.getFileSize()});

                sqLiteDatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                // On SQLException the transaction is not marked successful, so endTransaction
                // rolls it back and the caller gets no sign of the failure.
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    public UploadInfo queryByFilePath(String path){
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize from " +
                DbHelper.TABLE_NAME +
                " where filePath = ?";

        UploadInfo info = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, new String[]{path});
        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToNext()) {
            // Column indexes follow the order of the select list above.
            String uploadId = cursor.getString(0);
            String token = cursor.getString(1);
            int finishedPart = cursor.getInt(2);
            int totalParts = cursor.getInt(3);
            String fileName = cursor.getString(4);
            String filePath = cursor.getString(5);
            long fileSize = cursor.getLong(6);
            info = new UploadInfo(uploadId, token, finishedPart, totalParts, fileName, filePath, fileSize);
        }
        cursor.close();
        return info;
    }



    public void updateFinishedParts(String uploadId,int finishedParts){
        synchronized (LOCK) {
            String sql = "update " + DbHelper.TABLE_NAME + " set finishedParts  = ? where uploadId =?";
            // Bind order follows the placeholders, finishedParts for set and uploadId for where;
            // an uploadId with no row updates nothing and raises no error.
            Object[] bindArgs = {finishedParts, uploadId};
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {

                database.execSQL(sql, bindArgs);
                database.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();//处理完成
            }
        }
    }

    public void updateToken(String uploadId,String token){
        synchronized (LOCK) {
            String sql = "update " + DbHelper.TABLE_NAME + " set token  = ? where uploadId =?";
            Object[] bindArgs = {token, uploadId};
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {

                database.execSQL(sql, bindArgs);
                database.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();//处理完成
            }
        }
    }

    public void delete(String uploadId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // Any Exception, not only SQLException, is caught here; it is printed and the delete
            // is rolled back.
            database.delete(DbHelper.TABLE_NAME, " uploadId = ?", new String[]{uploadId});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public List<UploadInfo> queryAll(){
        // Returns an empty list, never null, when the table has no rows.
        List<UploadInfo> infos = new ArrayList<>();
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize from " + DbHelper.TABLE_NAME;

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String uploadId = cursor.getString(0);
            String token = cursor.getString(1);
            int finishedPart = cursor.getInt(2);
            int totalParts = cursor.getInt(3);
            String fileName = cursor.getString(4);
            String filePath = cursor.getString(5);
            long fileSize = cursor.getLong(6);
            infos.add(new UploadInfo(uploadId, token, finishedPart, totalParts, fileName, filePath, fileSize));
        }
        cursor.close();
        return infos;
    }

    public void close(){
        // Closes the shared helper, but instance and dbHelper stay set, so getInstance keeps
        // returning this object after close.
        dbHelper.close();
    }

}
