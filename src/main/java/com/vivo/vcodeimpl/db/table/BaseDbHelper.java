/*
 * Provides the SQLite helpers shared by per-module tables in one database file. Subclasses supply
 * a table name for each module and a column list, and callers use createTable, addColumn,
 * dropTable and the lookup and count queries to manage those tables directly. onCreate and
 * onUpgrade do nothing, so no table exists until a caller creates one. Every method that opens a
 * cursor closes it in a finally block. Most methods catch errors, log them and return a fallback
 * such as false, null or 0 instead of throwing.
 */
package com.vivo.vcodeimpl.db.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    private static final String TAG = RuleUtil.genTag(BaseDbHelper.class);

    protected File databaseFile;
    protected Context context;

    /**
     * Passes a null cursor factory, so the platform's default cursor type is used.
     */
    public BaseDbHelper(String name, int version) {
        this(name, null, version);
    }

    /**
     * Both the open helper and databaseFile use the context held by TrackerConfigImpl, so that
     * config must already hold a context when any helper is built.
     */
    public BaseDbHelper(String name, SQLiteDatabase.CursorFactory cursor, int version) {
        super(TrackerConfigImpl.getInstance().getContext(), name, cursor, version);
        context = TrackerConfigImpl.getInstance().getContext();
        databaseFile = context.getDatabasePath(name);
    }

    /**
     * The entity manager resolves a module's table through this before each table operation.
     */
    protected abstract String getTableName(String moduleId);

    /**
     * Maps column names to their SQL type text. The map's iteration order becomes the column order
     * in createTable, after the _id column.
     */
    protected abstract LinkedHashMap<String, String> getColumns();

    /**
     * Starts the CREATE statement with the auto-increment _id key. createTable then appends each
     * further column with a leading comma and closes the parenthesis.
     */
    private StringBuilder createTableStart(String tableName) {
        StringBuilder sqlBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(");
        sqlBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        return sqlBuilder;
    }

    /**
     * Left empty because tables are created per module through createTable, when a module is
     * initialised or first written.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //onCreate will create table by module
    }

    /**
     * Left empty, so a version change by itself alters no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //onUpgrade will update table by module
    }

    protected void dropAllTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "dropDb " + getClass().getName());
            // sqlite_sequence is the internal table SQLite keeps for AUTOINCREMENT keys and cannot
            // be dropped, so it is left out.
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // dropTable catches its own errors, so one failing table does not stop the
                    // loop over the rest.
                    dropTable(db, cursor.getString(0));
                }
            }
        } finally {
            IoUtil.closeQuietly(cursor);
        }
    }

    protected void createTable(SQLiteDatabase db, String tableName) {
        LogUtil.d(TAG, "createTable: " + tableName);
        // Any existing table of this name is dropped first, so its rows are lost. With an empty
        // column map the method returns right after the drop and no table is left.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        LinkedHashMap<String, String> fieldMaps = getColumns();
        if (fieldMaps.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, String>> iterator = fieldMaps.entrySet().iterator();
        StringBuilder sqlBuilder = createTableStart(tableName);
        // For example, columns {a: TEXT, b: INTEGER} on table t build "CREATE TABLE IF NOT EXISTS
        // t(_id INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,b INTEGER);".
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sqlBuilder.append(",");
            sqlBuilder.append(entry.getKey());
            sqlBuilder.append(" ");
            sqlBuilder.append(entry.getValue());
        }
        sqlBuilder.append(");");
        db.execSQL(sqlBuilder.toString());
    }

    /**
     * Errors, such as the column already existing, are logged and swallowed, so the call can be
     * repeated on a table that already has the column.
     */
    protected void addColumn(SQLiteDatabase db, String tableName, String item, String def) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + item + " " + def);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }

    /**
     * The value text is appended as given, so a text default must arrive already quoted. For
     * example, item flag, def INTEGER and value 0 give "ALTER TABLE t ADD COLUMN flag INTEGER
     * DEFAULT 0".
     */
    protected void addColumnWithDefault(SQLiteDatabase db, String tableName, String item, String def, String value) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + item + " " + def + " DEFAULT " + value);
        } catch (Exception e) {
            LogUtil.e(TAG, "appendColumn error!! ", e);
        }
    }


    protected void dropTable(SQLiteDatabase db, String tableName) {
        try {
            String sql = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(sql);
            LogUtil.d(TAG, "DROP TABLE " + tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "dropTable error " + e.getMessage());
        }
    }

    /**
     * Returns the names of the tables whose name starts with key, or an empty list when none
     * match. It returns null when db is null, when the database has no tables, or when the query
     * fails.
     */
    protected List<String> getTableNames(SQLiteDatabase db, String key) {
        if (db == null) {
            return null;
        }
        Cursor c = null;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            c = db.rawQuery("select name from sqlite_master where type ='table'", null);
            if (c != null && c.getCount() > 0) {
                List<String> tables = new ArrayList<>();
                while (c.moveToNext()) {
                    String name = c.getString(0);
                    if (name.startsWith(key)) {
                        tables.add(name);
                    }
                }
                return tables;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAllTablesName error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(c);
        }
        return null;
    }

    /**
     * The name is trimmed and bound as a query argument, and any failure counts as not existing.
     */
    protected boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        if (db == null) {
            return false;
        }
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isTableExist error " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Count rows involved from given table.
     */
    protected int getRowCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        int result;
        try {
            // A missing table makes this query throw; the error is logged and 0 is returned, the
            // same value as an empty table.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "get count error from " + tableName + ", " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * Count rows with a delay time from given table.
     */
    protected int getDelayRowCount(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        int result;
        try {
            // Only rows with delay_time above zero are counted, so the table needs a delay_time
            // column; without one the error path returns 0.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE delay_time > 0", null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, "get reguCount error from " + tableName + ", " + e.getMessage());
        } finally {
            IoUtil.closeQuietly(cursor);
        }
        return 0;
    }
}
