/*
 * Stores web operation records in a local SQLite database through a lazily created singleton.
 * Callers must call init with a Context before any insert, query or delete, because each of those
 * methods uses dbHelper, and only init assigns it. Rows are matched for single deletion by their
 * creation-time string. The time-range query and the time-range delete both format a millisecond
 * value with CommonUtils.formatTime and compare it as text against that same column.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.db.SqliteOpenHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {
    public static final String TABLE = "WebOperations";
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";
    /**
     * Schema version handed to the helper when it is first created in init.
     */
    private static final int VERSION = 1;

    public static final String DB_NAME = "WebOperations.db";

    private SqliteOpenHelper dbHelper;

    private Context mContext;

    private static volatile WebOperationsDao instance;

    private WebOperationsDao(){

    }

    /**
     * Double-checked locking: the volatile instance field lets a thread that skips the lock see a
     * fully constructed object, and the inner check stops two threads that both saw null from
     * creating two instances.
     */
    public static WebOperationsDao getInstance(){
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }
    public void init(Context context){
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the long-lived singleton.
        mContext = context.getApplicationContext();
        // Later init calls keep the first helper; a different context passed afterwards does not
        // reopen or replace the database.
        if(dbHelper == null){
            dbHelper = new SqliteOpenHelper(mContext, DB_NAME, null, VERSION);
        }
    }

    public void insert(WebOperationNode node){
        // A null node is silently ignored, so nothing is written and no exception is raised.
        if (node == null) return;

        ContentValues values = new ContentValues();
        values.put(TYPE, node.getType());
        values.put(OPERATION, node.getOperation());
        values.put(EXTENTPARAM, node.getExtentParam());
        values.put(CREATETIME, node.getOprationTime());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(TABLE, null, values);
    }

    public void delete(WebOperationNode node){
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes by time string alone, so every row whose createTime equals this node's,
        // including rows of another type, is removed together.
        db.delete(TABLE, CREATETIME + "=?", new String[]{node.getOprationTime()});
    }

    /**
     * Returns rows whose stored time sorts before the formatted afterTime; this only orders
     * correctly if CommonUtils.formatTime produces a fixed-width, most-significant-first layout.
     * The cursor is closed before returning.
     */
    public List<WebOperationNode> queryListBefore(long afterTime){
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor = db.rawQuery("select * from " + TABLE + " where " + CREATETIME + "<?",
                new String[]{CommonUtils.formatTime(afterTime)});
        final List<WebOperationNode> list = new ArrayList<>();
        try {
            while(cursor.moveToNext()){
                String type = cursor.getString(cursor.getColumnIndex(TYPE));
                String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
                String extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
                String oprationTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
                WebOperationNode node = new WebOperationNode(type,operation,extentParam,oprationTime);
                list.add(node);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Uses the same strictly-less text comparison as queryListBefore, so a row whose time string
     * equals the formatted afterTime is kept.
     */
    public void deleteBefore(long afterTime){
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, CREATETIME + " < ?", new String[]{CommonUtils.formatTime(afterTime)});
    }
    public void deleteBy(String type){
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Exact match on type; rows of every other type are left untouched.
        db.delete(TABLE, TYPE + " = ?", new String[]{type});
    }
}
