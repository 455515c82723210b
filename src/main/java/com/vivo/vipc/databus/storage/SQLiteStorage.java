/*
 * Keeps bus blobs in a local SQLite table, adding one row per put. Each row is addressed by a
 * single text key built from authority, schema and key, and take reads the newest row with that
 * key. One lazily created instance owns the helper. The table layout comes from
 * SQLiteSdCardStorage's creation SQL, so both storages share the same columns.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.internal.log.VipcLogger;

/**
 * The "SQLite" storage: blobs by authority, schema and key in the app's own database, the private
 * counterpart of SQLiteSdCardStorage.
 */
public class SQLiteStorage extends SQLiteOpenHelper implements Storage {
    private static final String TAG = "SQLiteStorage";
    private static final String TABLE_NAME = "SqliteStorage";
    /**
     * Double-checked lazy singleton; volatile so other threads see a fully built helper.
     */
    private static volatile SQLiteStorage mInstance;

    private SQLiteStorage() {
        // The database is opened at version 1 through the application context that BusConfig holds
        // when getInstance() is first called.
        super(BusConfig.getApplicationContext(), "SQLiteStorage.db", null, 1);
    }

    public static SQLiteStorage getInstance() {
        if (mInstance == null) {
            synchronized (SQLiteStorage.class) {
                if (mInstance == null) {
                    mInstance = new SQLiteStorage();
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        ContentValues values = new ContentValues();
        // Example: authority a, schema s and key k give the key a_s_k, and take() builds the same
        // string to find it.
        values.put("key", authority + "_" + schema + "_" + key);
        values.put("data", data);
        try {
            // insert returns the new row id, or -1 on failure, so true means a row was really
            // added.
            return getWritableDatabase().insert(TABLE_NAME, null, values) > 0;
        } catch (SQLiteException e) {
            VipcLogger.error(TAG, "put: " + e.getMessage());
            return false;
        }
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        // Puts add rows and never replace them, so several rows can share a key; ordering by _id
        // descending with limit 1 returns the last one put. Reading does not remove rows.
        try (Cursor cursor = getWritableDatabase().query(TABLE_NAME, new String[]{"data"}, "key = ?",
                new String[]{authority + "_" + schema + "_" + key}, null, null, "_id DESC", "1")) {
            // No matching row gives null, the same result as a database error.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } catch (SQLiteException e) {
            VipcLogger.error(TAG, "take: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Bundle call(String method, Bundle arg) {
        // Always returns an empty Bundle, so this storage answers no methods for other apps.
        return new Bundle();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLiteSdCardStorage.CREATION_SQL_STATEMENT);
    }

    /**
     * The helper only ever asks for version 1, so no upgrade path runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
