/*
 * Base SQLCipher open helper bound to the tracker's application context, which also keeps the
 * database file path for size and deletion checks. Tables are built from an autoincrement _id key
 * plus columns supplied by the subclass. sqlite_master is queried to test for and list tables, and
 * table rows can be counted in total or only where delay_time is positive. Subclasses provide
 * table naming, column definitions, database access and downgrade handling. The DAO calls
 * isTableExist, createTable, getTableCount and getTableReguCount on it.
 */
package com.vivo.vcodeimpl.db.sqlcipher.dao;

import android.content.Context;
import android.database.Cursor;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SqlCipherOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = RuleUtil.genTag(SqlCipherOpenHelper.class);

    protected Context mContext;
    /**
     * Resolved from the same name passed to the parent, so deleteDatabase and belowMemThreshold
     * act on the file this helper opens.
     */
    protected File mDatabaseFile;

    public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SqlCipherOpenHelper(String dbName, int dbVersion) {
        this(dbName, null, dbVersion);
    }

    public SqlCipherOpenHelper(String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), dbName, cursorFactory, version);
        mContext = TrackerConfigImpl.getInstance().getContext();
        mDatabaseFile = mContext.getDatabasePath(dbName);
    }

    /**
     * Closes the database before deleting its file; exceptions in either step are ignored, so the
     * file may remain afterwards.
     */
    public void deleteDatabase() {
        try {
            close();
        } catch (Exception e) {
        }
        try {
            mDatabaseFile.delete();
        } catch (Exception e) {
        }
    }

    protected void dropDb(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + this.getClass().getName());
            // sqlite_sequence is excluded because SQLite keeps it for AUTOINCREMENT and does not
            // allow dropping it.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    // Each drop catches its own error, so one failing table does not stop the
                    // rest.
                    dropTable(db, tableName);
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    protected void appendColumn(SQLiteDatabase db, String tableName, String colName, String type) {
        try {
            // Errors, such as a column that already exists, are only logged, so adding the same
            // column twice does not throw.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + type);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    protected void appendColumn(SQLiteDatabase db, String tableName, String colName, String type, String defaultValue) {
        try {
            // defaultValue is inserted as raw SQL, so a text default must carry its own quotes.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + colName + " " + type + " DEFAULT " + defaultValue);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * No tables are created when the database opens; the DAO creates them per module on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected abstract SQLiteDatabase getReadableDatabase();

    protected abstract SQLiteDatabase getWritableDatabase();

    protected abstract String getTableName(String moduleId);

    /**
     * Returns null, not an empty list, when the database is null, sqlite_master lists no tables or
     * the query fails. Otherwise it returns the names starting with the prefix, which may be none.
     */
    protected List<String> getAllTablesName(SQLiteDatabase db, String tableNamePrefix) {
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            String sql = "select name from sqlite_master where type ='table'";
            c = db.rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                List<String> tableNames = new ArrayList<>();
                while (c.moveToNext()) {
                    String tableName = c.getString(0);
                    if (tableName.startsWith(tableNamePrefix)) {
                        tableNames.add(tableName);
                    }
                }
                return tableNames;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(c);
        }
        return null;
    }

    protected abstract LinkedHashMap<String, String> columnArgs();

    protected void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.d(TAG, "createTable: " + tableName);
        // Any table of this name is dropped first, so calling this on a populated table loses its
        // rows.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        LinkedHashMap<String, String> map = columnArgs();
        // With no columns defined, nothing is created after the drop.
        if (map.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        // Each entry is appended as ",name type"; for example, {event_id=TEXT} gives CREATE TABLE
        // IF NOT EXISTS t(_id INTEGER PRIMARY KEY AUTOINCREMENT,event_id TEXT);.
        StringBuilder sb = getDefaultSqlBuilder(tableName);
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(",");
            sb.append(entry.getKey());
            sb.append(" ");
            sb.append(entry.getValue());
        }
        sb.append(");");
        db.execSQL(sb.toString());
    }


    private StringBuilder getDefaultSqlBuilder(String tableName) {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(").
                append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    protected boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        if (db == null) {
            return false;
        }
        boolean count = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            // The name is trimmed and bound as a parameter; count(*) yields a single row, which is
            // positive when the table exists, and any error leaves the result false.
            cursor = db.rawQuery(sql, new String[] {tableName.trim()});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }

        return count;
    }

    protected int getTableCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // The table name is concatenated, not bound; a missing table throws inside the try and
            // gives 0, the same as an empty table.
            String sql = "SELECT COUNT(*) FROM " + tableName;
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * True when the file does not exist yet, or when usable space on its volume is at least the
     * file's size; for example, an 8 MB file with 20 MB free gives true, and with 5 MB free gives
     * false.
     */
    public boolean belowMemThreshold() {
        boolean result = true;
        if (mDatabaseFile.exists()) {
            long size = mDatabaseFile.length();
            long usableSpace = mDatabaseFile.getUsableSpace();
            if (usableSpace >= size) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    protected int getTableReguCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Needs a delay_time column; without one, or on any error, the error is logged and 0
            // is returned.
            String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE delay_time > 0";
            cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }
}
