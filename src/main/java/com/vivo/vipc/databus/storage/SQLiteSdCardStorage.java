/*
 * Persists byte arrays in a SQLite table in the app's files/vipc directory, one row per put,
 * looked up by a string built from authority, schema and key. The singleton opens the database at
 * an absolute path that getDbPath prepares before the SQLiteOpenHelper constructor runs, and
 * onCreate creates the table on first open. take reads the matching rows, returns the last blob
 * read, and then deletes rows stamped before the current UTC date whenever hasOverdueData counts
 * any. call routes nothing and returns an empty Bundle.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.internal.log.VipcLogger;

import java.io.File;
import java.io.IOException;

/**
 * 数据存在本应用的 files 目录中（不放 sdcard 共享存储，别的应用读写不到），存在本地文件中
 */
public class SQLiteSdCardStorage extends SQLiteOpenHelper implements Storage {
    private static final String TAG = "SQLiteSdCardStorage";
    private static volatile SQLiteSdCardStorage mInstance;
    private static final String DATABASE_NAME = "SQLiteSdCardStorage.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "SqliteStorage";
    private static final String DATABASE_DIRECTORY = "vipc";
    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _TIME = "timestamp";
    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30 * 1000;

    /**
     * key has no unique constraint, so every put adds a row. timestamp is filled by SQLite in UTC
     * as "YYYY-MM-DD HH:MM:SS".
     */
    public static final String CREATION_SQL_STATEMENT =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    _KEY + " TEXT NOT NULL," +
                    _DATA  + " BLOB," +
                    _TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                    ");";

    @Override
    public Bundle call(String method, Bundle arg) {
        return new Bundle();
    }

    private SQLiteSdCardStorage() {
        // getDbPath runs before super, creating the directory and file so the helper opens that
        // absolute path instead of the default databases directory.
        super(BusConfig.getApplicationContext(), getDbPath(), null, DATABASE_VERSION);
        // setIdleConnectionTimeout exists only from API 27, and any failure while setting it is
        // logged and ignored.
        if (Build.VERSION.SDK_INT >= 27) {//IDLE_CONNECTION_TIMEOUT_MS is not available for API 26
            VipcLogger.debug(TAG, "DatabaseHelper.constructor idle conn time out set");
            try {
                setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
            } catch (Throwable e) {
                VipcLogger.error(TAG, "SQLiteSdCardStorage:" + e.getMessage());
            }
        }
    }

    private static String getDbPath() {
        String path;
        File pathFile = new File(BusConfig.getApplicationContext().getFilesDir(), DATABASE_DIRECTORY);
        File file = new File(pathFile, DATABASE_NAME);
        path = file.getAbsolutePath();
        VipcLogger.debug(TAG, "createFile path= " + path);
        // mkdirs' result is not checked and createNewFile errors are only logged; the path is
        // returned either way, leaving a failure to show up when the database is opened.
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            VipcLogger.error(TAG, "createFile error:" + e.getMessage());
        }
        return path;
    }

    public static SQLiteSdCardStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteSdCardStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new SQLiteSdCardStorage();
        }
        return mInstance;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        // Parts are joined with underscores, so ("a_b","c","d") and ("a","b_c","d") both become
        // "a_b_c_d".
        String id = authority + "_" + schema + "_" + key;
        VipcLogger.debug(TAG, "put---id=" + id);
        boolean result;
        ContentValues values = new ContentValues();
        values.put(_KEY, id);
        values.put(_DATA, data);

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLogger.error(TAG, "put getWritableDatabase: " + e.getMessage());
        }
        if (db == null) {
            VipcLogger.error(TAG, "put database=null");
            return false;
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id means
        // success.
        result = db.insert(TABLE_NAME, null, values) > 0;
        return result;
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        String id = authority + "_" + schema + "_" + key;
        VipcLogger.debug(TAG, "take---id=" + id);
        byte[] data = null;
        SQLiteDatabase db = null;
        try {
            // A writable handle is needed because take may delete overdue rows after reading.
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLogger.error(TAG, "take getWritableDatabase: " + e.getMessage());
        }
        if (db == null) {
            VipcLogger.error(TAG, "take database=null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{_KEY, _DATA}, "key = ?", new String[] {id}, null, null, null);
        } catch (Exception e) {
            VipcLogger.error(TAG, "take query: " + e.getMessage());
        }

        if (cursor == null) {
            VipcLogger.error(TAG, "take cursor=null");
            return null;
        }
        // With several rows under one id, the blob kept is whichever comes last; the query has no
        // ORDER BY, so SQLite decides that order.
        while (cursor.moveToNext()) {
            data = cursor.getBlob(cursor.getColumnIndex(_DATA));
        }
        try {
            cursor.close();
        } catch (SQLiteException e) {
            VipcLogger.error(TAG, "take cursor.close: " + e.getMessage());
        }

        // Cleanup runs after the read, so a stale row is still returned by this call before it is
        // deleted. date('now') is the UTC date "YYYY-MM-DD" and compares as text: a row stamped
        // late yesterday sorts below it and is removed, while one stamped today sorts above it and
        // stays.
        if (hasOverdueData(db)) {
            try {
                int deleteCount = db.delete(TABLE_NAME, _TIME + " < date('now')", null);//删除前一天数据
                VipcLogger.debug(TAG,"take delete count: " + deleteCount);
            } catch (SQLiteException e) {
                VipcLogger.error(TAG, "take delete: " + e.getMessage());
            }
        }
        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * A failed count leaves count at 0, so take skips the delete rather than failing.
     */
    private boolean hasOverdueData(SQLiteDatabase db){
        boolean hasOverdueData = false;
        long count = 0;
        try {
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, _TIME + " < date('now')", null);
        } catch (Exception e) {
            VipcLogger.error(TAG, "hasOverdueData: " + e.getMessage());
        }
        VipcLogger.debug(TAG, "hasOverdueData: count: " + count);
        if (count > 0) {
            hasOverdueData = true;
        }
        return hasOverdueData;
    }
}
