/*
 * Stores cached file events in SQLite, one table per module, through the generic insert, update,
 * query and count handling of BaseEntityManager. This class supplies the row mapping: values()
 * holds the columns an update may change, insertRecord adds the fixed identity columns, and
 * queryRecords rebuilds CachedEvent objects from a cursor. The inherited hooks are left empty
 * here, so inserts and deletes start no extra work.
 */
package com.vivo.vcodeimpl.db.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.db.table.BaseDbHelper;
import com.vivo.vcodeimpl.db.table.BaseEntityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cached file events, one table per module ("file_" + module id) in {@value #DB_NAME}.
 */
public final class EventDatabase extends BaseEntityManager<CachedEvent, EventDatabase.Helper> {
    public static final String DB_NAME = "vcode_file.db";
    private static final EventDatabase INSTANCE = new EventDatabase();

    public static EventDatabase getInstance() {
        return INSTANCE;
    }

    @Override
    protected Helper createDbHelper() {
        return new Helper();
    }

    public List<CachedEvent> queryByModuleId(String moduleId) {
        return query(moduleId);
    }

    public void deleteByModuleId(String moduleId) {
        // The lock is held over both the delete and the counter reset so they happen together; a
        // zero count skips the SQL delete, but both counters are still set to 0.
        synchronized (lock) {
            if (getCurCount(moduleId) > 0) {
                dbHelper.getWritableDatabase().delete(dbHelper.getTableName(moduleId), null, null);
            }
            curCounts.put(moduleId, 0);
            delayCounts.put(moduleId, 0);
        }
    }

    /**
     * Only uri, retry_count, params and delay_time are here, so an update never rewrites the
     * module, event, file path or start time; insertRecord adds those once.
     */
    private static ContentValues values(CachedEvent data) {
        ContentValues values = new ContentValues();
        values.put("uri", data.getUri());
        values.put("retry_count", data.getRetryCount());
        values.put("params", data.getParamsJson());
        values.put("delay_time", data.getDelayTime());
        return values;
    }

    @Override
    protected int insertRecord(SQLiteDatabase db, String tableName, CachedEvent data) {
        ContentValues values = values(data);
        values.put("module_id", data.getModuleId());
        values.put("event_id", data.getEventId());
        values.put("file_path", data.getFilePath());
        values.put("start_time", data.getStartTime());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the long is
        // narrowed to int.
        return (int) db.insert(tableName, null, values);
    }

    @Override
    protected int updateRecord(SQLiteDatabase db, String tableName, CachedEvent data) {
        // The row is matched by its stored id, so data must come from a query or an earlier
        // insert; the result is the number of rows changed, or 0 if none matched.
        return db.update(tableName, values(data), "_id = ?", new String[]{String.valueOf(data.getId())});
    }

    @Override
    protected List<CachedEvent> queryRecords(SQLiteDatabase db, String tableName, String moduleId) throws Exception {
        List<CachedEvent> events = new ArrayList<>();
        // Rows flagged deleted are skipped, and ordering by _id returns events in insertion order.
        Cursor c = db.query(tableName, null, "deleted = 0", null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                CachedEvent e = new CachedEvent();
                e.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                e.setModuleId(c.getString(c.getColumnIndexOrThrow("module_id")));
                e.setEventId(c.getString(c.getColumnIndexOrThrow("event_id")));
                e.setFilePath(c.getString(c.getColumnIndexOrThrow("file_path")));
                e.setStartTime(c.getLong(c.getColumnIndexOrThrow("start_time")));
                e.setUri(c.getString(c.getColumnIndexOrThrow("uri")));
                e.setRetryCount(c.getInt(c.getColumnIndexOrThrow("retry_count")));
                e.setParamsJson(c.getString(c.getColumnIndexOrThrow("params")));
                e.setDelayTime(c.getLong(c.getColumnIndexOrThrow("delay_time")));
                events.add(e);
            }
        } finally {
            IoUtil.closeQuietly(c);
        }
        return events;
    }

    @Override
    protected void onInserted(SQLiteDatabase db, CachedEvent data, int assignedId) {
    }

    @Override
    protected void onDeleted(int delCount) {
    }

    @Override
    protected void onBatchDeleted(String moduleId, int delIndex) {
    }

    @Override
    protected void onUploadCheck(String moduleId, boolean isCountNeed) {
    }

    static final class Helper extends BaseDbHelper {
        Helper() {
            super(DB_NAME, 1);
        }

        @Override
        protected String getTableName(String moduleId) {
            // A table name is file_ plus the raw module id, so module abc uses table file_abc.
            return "file_" + moduleId;
        }

        @Override
        protected LinkedHashMap<String, String> getColumns() {
            LinkedHashMap<String, String> columns = new LinkedHashMap<>();
            columns.put("module_id", "TEXT");
            columns.put("event_id", "TEXT");
            columns.put("file_path", "TEXT");
            columns.put("start_time", "INTEGER");
            columns.put("uri", "TEXT");
            columns.put("retry_count", "INTEGER");
            columns.put("params", "TEXT");
            columns.put("delay_time", "INTEGER");
            // This defaults to 0, so inserts never set it and queryRecords sees every new row.
            columns.put("deleted", "INTEGER DEFAULT 0");
            return columns;
        }
    }
}
