/*
 * Opens and versions the process-wide SQLite database that holds the register and notification
 * tables, through one lazily built SQLiteOpenHelper. getInstance builds it once behind a volatile,
 * double-checked lock, and wraps the caller's context with DatabaseContext before the helper sees
 * it. The platform then calls onConfigure on each open, onCreate for a new file, and onUpgrade
 * when the stored version is below 3. A fresh database and an upgraded one end with the same
 * notification columns and index.
 */
package com.vivo.vipc.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.common.file.DatabaseFileUtil;
import com.vivo.vipc.internal.log.VipcLogger;

/**
 * DatabaseHelper
 */
public class VipcDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "VipcDatabaseHelper";
    /**
     * Holds the wrapped context passed in by getInstance, so the path lookups in onConfigure
     * resolve against the same context the helper was built with.
     */
    private Context context;
    /**
     * Volatile, so a thread that sees it non-null outside the lock also sees a fully constructed
     * helper.
     */
    private static volatile VipcDatabaseHelper instance = null;

    private VipcDatabaseHelper(Context context) {
        // Version 3 must match the highest case in onUpgrade; the switch ignores any step it has
        // no case for, so existing files would keep their old schema.
        super(
                context,
                VipcDbConstants.getDatabaseName(context),
                null,
                3);
        VipcLogger.debug(TAG, "DatabaseHelper.constructor");
        this.context = context;
        // setIdleConnectionTimeout exists only from API 27. 30 * 1000 ms lets an idle connection
        // be closed after 30 seconds.
        if (Build.VERSION.SDK_INT >= 27) {
            VipcLogger.debug(TAG, "DatabaseHelper.constructor idle conn time out set");
            setIdleConnectionTimeout(30 * 1000);
        }
    }

    public static VipcDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (VipcDatabaseHelper.class) {
                if (instance == null) {
                    // The null check runs only while no instance exists; once one is built, later
                    // calls return the cached helper whatever context they pass, null included.
                    if (context == null) {
                        IllegalArgumentException ex = new IllegalArgumentException("context is null, can't created DatabaseHelper");
                        VipcLogger.error(TAG, "invalid context",ex);
                        throw ex;
                    }

                    // Runs before construction, so if it throws, instance stays null and the next
                    // call tries again.
                    BusUtil.checkIoError(context);
                    instance = new VipcDatabaseHelper(DatabaseContext.wrap(context));
                }
            }
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        VipcLogger.debug(TAG, "onConfigure setFilePermission");
        // Permissions on the database file and its journal are set each time a connection is
        // configured, before the base configuration runs.
        DatabaseFileUtil.setFilePermission(VipcDbConstants.getDatabasePath(context));
        DatabaseFileUtil.setFilePermission(VipcDbConstants.getDatabaseJournalPath(context));
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VipcLogger.debug(TAG, "DatabaseHelper.onCreate");
        // Creates the version-3 schema directly, already including blob_data and type, so
        // onUpgrade is not needed for a database made here.
        db.execSQL("CREATE TABLE register ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "source_type INTEGER DEFAULT -1,"
                + "pkg_name TEXT DEFAULT '',"
                + "version_code INTEGER DEFAULT -1,"
                + "version_name TEXT DEFAULT '',"
                + "module_path TEXT NOT NULL,"
                + "nuwa_layout_file_path TEXT DEFAULT '',"
                + "wake_up_flag INTEGER DEFAULT 0,"
                + "sdk_version TEXT DEFAULT '',"
                + "reserved_int0 INTEGER DEFAULT -1,"
                + "reserved_int1 INTEGER DEFAULT -1,"
                + "reserved_int2 INTEGER DEFAULT -1,"
                + "reserved_int3 INTEGER DEFAULT -1,"
                + "reserved_int4 INTEGER DEFAULT -1,"
                + "reserved_txt0 TEXT DEFAULT '',"
                + "reserved_txt1 TEXT DEFAULT '',"
                + "reserved_txt2 TEXT DEFAULT '',"
                + "reserved_txt3 TEXT DEFAULT '',"
                + "reserved_txt4 TEXT DEFAULT '',"
                + "reserved_txt5 TEXT DEFAULT '',"
                + "reserved_txt6 TEXT DEFAULT '',"
                + "reserved_txt7 TEXT DEFAULT '',"
                + "reserved_txt8 TEXT DEFAULT '',"
                + "reserved_txt9 TEXT DEFAULT ''"
                + ");");
        db.execSQL("CREATE TABLE notification ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "producer_pkg_name TEXT NOT NULL,"
                + "module_path TEXT NOT NULL,"
                + "notification_id TEXT DEFAULT '',"
                + "nuwa_json_content TEXT DEFAULT '',"
                + "deep_link TEXT DEFAULT '',"
                + "priority INTEGER DEFAULT -1,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "created_time INTEGER DEFAULT -1,"
                + "updated_time INTEGER DEFAULT -1,"
                + "expired_time INTEGER DEFAULT -1,"
                + "reserved_int0 INTEGER DEFAULT -1,"
                + "reserved_int1 INTEGER DEFAULT -1,"
                + "reserved_int2 INTEGER DEFAULT -1,"
                + "reserved_int3 INTEGER DEFAULT -1,"
                + "reserved_int4 INTEGER DEFAULT -1,"
                + "blob_data BLOB ,"
                + "reserved_txt0 TEXT DEFAULT '',"
                + "reserved_txt1 TEXT DEFAULT '',"
                + "reserved_txt2 TEXT DEFAULT '',"
                + "reserved_txt3 TEXT DEFAULT '',"
                + "reserved_txt4 TEXT DEFAULT '',"
                + "reserved_txt5 TEXT DEFAULT '',"
                + "reserved_txt6 TEXT DEFAULT '',"
                + "reserved_txt7 TEXT DEFAULT '',"
                + "reserved_txt8 TEXT DEFAULT '',"
                + "reserved_txt9 TEXT DEFAULT '',"
                + "reserved_txt10 TEXT DEFAULT '',"
                + "reserved_txt11 TEXT DEFAULT '',"
                + "reserved_txt12 TEXT DEFAULT '',"
                + "reserved_txt13 TEXT DEFAULT '',"
                + "reserved_txt14 TEXT DEFAULT '',"
                + "reserved_txt15 TEXT DEFAULT '',"
                + "reserved_txt16 TEXT DEFAULT '',"
                + "reserved_txt17 TEXT DEFAULT '',"
                + "reserved_txt18 TEXT DEFAULT '',"
                + "reserved_txt19 TEXT DEFAULT ''"
                + ");");
        // Same index the version-2 upgrade step creates, so notification_id lookups are indexed on
        // both paths.
        db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VipcLogger.debug(TAG, "DatabaseHelper.onUpgrade");
        // Applies each step from oldVersion+1 up to newVersion in order: upgrading 1 to 3 runs
        // case 2 (index plus blob_data) and then case 3 (type); upgrading 2 to 3 runs only case 3.
        for (int newVersionTemp = oldVersion+1; newVersionTemp <= newVersion;newVersionTemp++) {
            switch (newVersionTemp) {
                case 1:
                case 2:
                    db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
                    db.execSQL("alter table notification add blob_data blob");
                    break;
                case 3:
                    // NOT NULL needs the DEFAULT 0 so the column can be added to a table that
                    // already has rows; those rows then read 0.
                    db.execSQL("alter table notification add type integer not null default 0");
                    break;
            }
        }
    }
}
