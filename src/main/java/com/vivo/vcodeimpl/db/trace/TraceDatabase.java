/*
 * Keeps each module's events in its own SQLite table and turns rows into TraceRecord objects and
 * back for the inherited entity manager. The singleton's Helper supplies table names and columns,
 * and the insert, update and query overrides map record fields to columns. Rows carry a deleted
 * flag that defaults to 0; queries return only rows whose flag is still 0, ordered by _id. Of the
 * inherited hooks, only onBatchDeleted and onUploadCheck do anything here.
 */
package com.vivo.vcodeimpl.db.trace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodeimpl.core.EventStore;
import com.vivo.vcodeimpl.db.table.BaseDbHelper;
import com.vivo.vcodeimpl.db.table.BaseEntityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The stored events, one table per module ("trace_" + module id) in {@value #DB_NAME}.
 */
public final class TraceDatabase extends BaseEntityManager<TraceRecord, TraceDatabase.Helper> {
    public static final String DB_NAME = "vcode_trace.db";
    /**
     * Created when the class loads; every getInstance call returns this one object, so all modules
     * share one database and one lock.
     */
    private static final TraceDatabase INSTANCE = new TraceDatabase();

    public static TraceDatabase getInstance() {
        return INSTANCE;
    }

    @Override
    protected Helper createDbHelper() {
        return new Helper();
    }

    /**
     * The drop and the removal of the module's two count entries happen under the inherited lock,
     * so other locked work sees both or neither. IF EXISTS turns dropping an unknown or already
     * dropped table into a no-op.
     */
    public void dropTable(String moduleId) {
        synchronized (lock) {
            dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + dbHelper.getTableName(moduleId));
            curCounts.remove(moduleId);
            delayCounts.remove(moduleId);
        }
    }

    @Override
    protected int insertRecord(SQLiteDatabase db, String tableName, TraceRecord data) {
        ContentValues values = new ContentValues();
        values.put("module_id", data.getModuleId());
        values.put("event_id", data.getEventId());
        values.put("start_time", data.getStartTime());
        values.put("duration", data.getDuration());
        values.put("params", data.getParamsJson());
        values.put("pierce_params", data.getPierceParamsJson());
        values.put("delay_time", data.getDelayTime());
        return (int) db.insert(tableName, null, values);
    }

    @Override
    protected int updateRecord(SQLiteDatabase db, String tableName, TraceRecord data) {
        ContentValues values = new ContentValues();
        values.put("params", data.getParamsJson());
        values.put("pierce_params", data.getPierceParamsJson());
        values.put("delay_time", data.getDelayTime());
        return db.update(tableName, values, "_id = ?", new String[]{String.valueOf(data.getId())});
    }

    @Override
    protected List<TraceRecord> queryRecords(SQLiteDatabase db, String tableName, String moduleId) {
        List<TraceRecord> records = new ArrayList<>();
        Cursor c = db.query(tableName, null, "deleted = 0", null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                TraceRecord r = new TraceRecord();
                r.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                r.setModuleId(c.getString(c.getColumnIndexOrThrow("module_id")));
                r.setReportModuleId(moduleId);
                r.setEventId(c.getString(c.getColumnIndexOrThrow("event_id")));
                r.setStartTime(c.getLong(c.getColumnIndexOrThrow("start_time")));
                r.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
                r.setJson(c.getString(c.getColumnIndexOrThrow("params")), c.getString(c.getColumnIndexOrThrow("pierce_params")));
                r.setDelay(c.getLong(c.getColumnIndexOrThrow("delay_time")));
                records.add(r);
            }
        } finally {
            IoUtil.closeQuietly(c);
        }
        return records;
    }

    /**
     * Trace rows need no extra work after an insert or a delete, so both hooks are empty.
     */
    @Override
    protected void onInserted(SQLiteDatabase db, TraceRecord data, int assignedId) {
    }

    @Override
    protected void onDeleted(int delCount) {
    }

    /** After an upload, a module that still holds a full batch is uploaded again. */
    @Override
    protected void onBatchDeleted(String moduleId, int delIndex) {
        uploadIfNeeded(moduleId);
    }

    @Override
    protected void onUploadCheck(String moduleId, boolean isCountNeed) {
        if (isCountNeed) {
            EventStore.getInstance().report(moduleId);
        }
    }

    /**
     * Opens DB_NAME at schema version 1.
     */
    static final class Helper extends BaseDbHelper {
        Helper() {
            super(DB_NAME, 1);
        }

        @Override
        protected String getTableName(String moduleId) {
            return "trace_" + moduleId;
        }

        @Override
        protected LinkedHashMap<String, String> getColumns() {
            LinkedHashMap<String, String> columns = new LinkedHashMap<>();
            columns.put("module_id", "TEXT");
            columns.put("event_id", "TEXT");
            columns.put("start_time", "INTEGER");
            columns.put("duration", "INTEGER");
            columns.put("params", "TEXT");
            columns.put("pierce_params", "TEXT");
            columns.put("delay_time", "INTEGER");
            columns.put("deleted", "INTEGER DEFAULT 0");
            return columns;
        }
    }
}
