/*
 * Serves a register table and a notification table from SQLite as a content provider, and turns
 * two special update URIs into a live-data fetch and a view-event dispatch. onCreate runs first:
 * it sets up the authority, fills the shared static UriMatcher and takes the database helper that
 * every data method uses. Each data method matches the URI to pick a table and, for numeric-id
 * paths, an extra _id filter. After rows change, a notification goes out through BusConfig on a
 * URI built from the row id, module path, trigger action and query parameters copied from the
 * request.
 */
package com.vivo.vipc.producer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.thread.ThreadDispatcher;
import com.vivo.vipc.internal.database.VipcDatabaseHelper;
import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.internal.livedata.LiveDataFetchRequest;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.internal.livedata.LiveDataFetchRunnable;
import com.vivo.vipc.livedata.LiveDataProducer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class VipcProvider extends ContentProvider {
    protected static final String TAG = "VipcProvider";

    /**
     * Match codes returned by s_urlMatcher; each data method switches on them, and a URI that
     * matches no route skips every case.
     */
    protected static final int URL_REGISTER = 1;
    protected static final int URL_REGISTER_ID = 2;
    protected static final int URL_NOTIFICATION = 3;
    protected static final int URL_NOTIFICATION_ID = 4;
    /**
     * Handled only by update, which treats this path as a request to fetch live data rather than
     * to change rows.
     */
    protected static final int URL_FETCG_LIVE_DATA =5;
    /**
     * Handled only by query, which returns a row count of the notification table instead of rows.
     */
    protected static final int URL_NOTIFICATION_QUERY_COUNT = 6;
    /**
     * Handled only by update, which dispatches a view event to live data and changes no rows.
     */
    protected static final int URL_VIPC_EVENT =7;
    /**
     * Added with the value "3" to every notify URI that carries extra query parameters such as the
     * source type, package name or trigger action.
     */
    public static final String KEY_DB_VERSION = "dbver";

    /**
     * Static, so the routes added by initUriMatcher are shared by every instance; -1 is the code
     * match returns for a URI with no route.
     */
    protected static final UriMatcher s_urlMatcher = new UriMatcher(-1);

    /**
     * Null until onCreate sets it from the helper's getInstance; every data method reads it.
     */
    protected VipcDatabaseHelper mOpenHelper = null;

    /**
     * Counts calls to checkExpireNotifications; pruning runs only when it reaches a multiple of
     * CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT, after which it is reset to 0.
     */
    private int checkExpireNotificationsToken = 0;
    private static final int CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT = 100;
    /**
     * Running count of notification notifies; it only advances inside the debug branch of
     * onNotificationNotify.
     */
    private AtomicInteger notifyCount = new AtomicInteger();
    /**
     * Returned by update when a live-data fetch is handed to a producer or a view event is
     * dispatched; 0 means the request was rejected.
     */
    public static final int FETCH_REQUEST_SUCCESS =1;
    /**
     * 检查过期通知
     */
    private void checkExpireNotifications(SQLiteDatabase db) {
        // Throttles pruning: with a step of 100, calls 1 to 99 return here, and call 100 gives 100
        // % 100 == 0, runs the delete and resets the counter, so one prune follows every hundred
        // notification inserts.
        checkExpireNotificationsToken++;
        if (checkExpireNotificationsToken % CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT != 0) {
            return;
        }

        checkExpireNotificationsToken = 0;
        // The same timestamp is both the expiry cut-off and the start of the timing logged below.
        long startTime = System.currentTimeMillis();
        StringBuilder selection = new StringBuilder();
        // Removes rows of type 2 whose expired_time is earlier than now; the cut-off is written
        // into the clause as a number, so no selection arguments are needed.
        selection.append("type=2");
        selection.append(" and ");
        selection.append("expired_time < " + startTime);
        try {
            int count = db.delete("notification", selection.toString(), null);
            long costTime = System.currentTimeMillis() - startTime;
            VipcLogger.i(TAG, "checkExpireNotifications ," + "count = " + count + ", spend time = " + costTime);
        } catch (Exception e) {
            VipcLogger.w(TAG, e.getMessage());
        }
    }

    /**
     * Concatenates two SQL WHERE clauses, handling empty or null values.
     * 当前selection 不为空 ，新增 一个notify 过滤条件挂在selection 后面
     */
    protected static String concatSelections(String selection1, String selection2) {
        // Examples: (null, "_id=5") gives "_id=5", ("a=?", "") gives "a=?", and ("a=?", "_id=5")
        // gives "a=? AND _id=5". When both are empty, selection2 is returned as it is.
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        } else if (TextUtils.isEmpty(selection2)) {
            return selection1;
        } else {
            return selection1 + " AND " + selection2;
        }
    }

    /**
     *  根据包名生成 authorityPrefix
     */
    private String getAuthorityPrefix() {
        // The package name serves both as the logger prefix and as the authority prefix in
        // onCreate.
        return BuildInfo.getPackageName(getContext());
    }

    /**
     * 根据传入的 arg 找到对应的 Storage，并将 method 分发给它处理
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // arg selects the Storage registered in BusConfig; method and extras are passed on, and
        // arg itself is not forwarded.
        Storage st = BusConfig.getStorage(arg);
        if (st == null) {
            VipcLogger.e(TAG, "call--Storage==null--" + "method=" + method + " arg" + arg);
            // With no Storage for arg, the base ContentProvider.call handles the request, which
            // returns null.
            return super.call(method, arg, extras);
        }
        // Whatever Bundle the Storage returns goes straight back to the caller.
        return st.call(method, extras);
    }


    /**
     * 数据删除后 会发送通知
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        VipcLogger.d(TAG, "delete: uri=" + uri
                + " selection=" + selection
                + " selectionArgs=" + Arrays.toString(selectionArgs));
        // Unlike insert, query and update, delete catches a failure to open the database and
        // reports it as zero rows deleted.
        SQLiteDatabase db = null;
        try {
            db = mOpenHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            VipcLogger.e(TAG, "delete--getWritableDatabase--SQLiteException:" + e.getMessage());
        }
        if (null == db) {
            return 0;
        }
        int count = 0;
        // A URI with no route matches none of the cases below and returns 0 without touching the
        // database.
        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER_ID:
                // The "register/#" route only matches digits, so for register/7 with selection
                // "a=?" the clause becomes "a=? AND _id=7".
                selection = concatSelections(selection, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.delete("register", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_REGISTER_ID inserting0", e);
                    // Disk I/O errors are recorded through BusUtil as well as logged; other SQLite
                    // errors are only logged, and in both cases count stays 0 so no notification
                    // is sent.
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "delete--SQLiteException:" + e.getMessage());
                }

                VipcLogger.d(TAG, " delete: URL_REGISTER_ID count=" + count);
                // Notifies only when at least one row was actually removed.
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLogger.d(TAG, "delete: type=" + type + ", pkgName=" + pkgName);
                    // With both parameters present, the notify URI is RegisterTable's table URI
                    // plus /7?dbver=3&arg_source_type=T&arg_pkg_name=P for id 7; otherwise it is
                    // the table URI plus the id alone, without dbver.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        VipcLogger.d(TAG, "delete: notify with type and pkg name");
                        Uri builtUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter(
                                "arg_source_type", type).appendQueryParameter(
                                "arg_pkg_name", pkgName).build();
                        BusConfig.notifyChange(getContext(), builtUri);
                    } else {
                        VipcLogger.d(TAG, "delete: notify without type and pkg name");
                        // Observers still learn which id changed even when the request carried no
                        // source type or package name.
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build());
                    }
                }
                break;
            case URL_REGISTER:
                try {
                    count = db.delete("register", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_REGISTER inserting0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "delete--SQLiteException:" + e.getMessage());
                }

                VipcLogger.d(TAG, " delete: URL_REGISTER count=" + count);
                // Same notification rule as the id case, but with no id in the path.
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLogger.d(TAG, "delete: type=" + type + ", pkgName=" + pkgName);
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        VipcLogger.d(TAG, "delete: notify with type and pkg name");
                        Uri builtUri = RegisterTable.getTableUri().buildUpon().appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter(
                                "arg_source_type", type).appendQueryParameter(
                                "arg_pkg_name", pkgName).build();
                        BusConfig.notifyChange(getContext(), builtUri);
                    } else {
                        VipcLogger.d(TAG, "delete: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri());
                    }
                }
                break;
            case URL_NOTIFICATION: {
                try {
                    // Deletes whatever the caller's selection matches; with a null selection
                    // SQLite removes every row of the table.
                    count = db.delete("notification", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_NOTIFICATION inserting0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "delete--SQLiteException:" + e.getMessage());
                }

                VipcLogger.d(TAG, " delete: URL_NOTIFICATION count=" + count);
                if (count > 0) {
                    // arg_module_path decides the notify URI: when NotificationTable builds one
                    // for it, that module URI is notified; otherwise the table URI is used. Both
                    // carry arg_trigger_action=delete and dbver=3, and onNotificationNotify is not
                    // called here.
                    Uri.Builder newModulePathUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (null != newModulePathUriBuilder) {
                        Uri builtUri = newModulePathUriBuilder.appendQueryParameter("arg_trigger_action", "delete").appendQueryParameter(KEY_DB_VERSION, "3").build();
                        VipcLogger.d(TAG, "delete: notify newModulePathUri=" + builtUri);
                        BusConfig.notifyChange(getContext(), builtUri);
                    } else {
                        VipcLogger.d(TAG, "delete: notify table uri");
                        BusConfig.notifyChange(getContext(), NotificationTable.getTableUri().buildUpon().appendQueryParameter("arg_trigger_action", "delete").appendQueryParameter(KEY_DB_VERSION, "3").build());
                    }
                }
                break;
            }
            case URL_NOTIFICATION_ID: {
                // Builds "_id=<last segment>" and ANDs it onto the caller's selection, as in the
                // register id case.
                StringBuilder sb = new StringBuilder();
                sb.append("_id");
                sb.append('=');
                sb.append(uri.getLastPathSegment());
                selection = concatSelections(selection, sb.toString());
                try {
                    count = db.delete("notification", selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_NOTIFICATION_ID inserting0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "delete--SQLiteException:" + e.getMessage());
                }
                VipcLogger.d(TAG, " delete: URL_NOTIFICATION_ID count=" + count + " , " + selection);
                if (count > 0) {
                    Uri.Builder newModulePathUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    // Read before branching so it can be copied onto whichever notify URI is built
                    // below.
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    Uri.Builder builtUri;
                    if (null != newModulePathUriBuilder) {
                        // The route only matched a digit segment, so the id parses as a long here.
                        long id = Long.parseLong(uri.getLastPathSegment());
                        builtUri = ContentUris.appendId(newModulePathUriBuilder, id)
                                .appendQueryParameter("arg_trigger_action", "delete");
                    } else {
                        // Without a module path, the notify URI is the table URI plus the id
                        // segment.
                        builtUri = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter("arg_trigger_action", "delete");
                        VipcLogger.d(TAG, "update: notify table uri with id");
                    }
                    // A live-data action is forwarded only together with schema and cmd; if the
                    // action is present but schema is empty, the method returns the count here and
                    // sends no notification at all.
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        builtUri.appendQueryParameter("arg_livedata_action", liveDataAction);
                        String schem = uri.getQueryParameter("schema");
                        if (!TextUtils.isEmpty(schem)) {
                            builtUri.appendQueryParameter("schema", schem);
                            String cmd = uri.getQueryParameter("cmd");
                            builtUri.appendQueryParameter("cmd", cmd);
                        } else {
                            return count;
                        }
                    }
                    // dbver=3 goes on last, after the trigger action and any live-data parameters;
                    // the same URI goes to BusConfig and to onNotificationNotify.
                    Uri notifyUri = builtUri.appendQueryParameter(KEY_DB_VERSION, "3").build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    onNotificationNotify("delete", notifyUri);
                }
            }

        }
        return count;
    }

    /**
     * Reads arg_module_path from the request and lets NotificationTable build the module notify
     * URI from it; callers treat a null result as no module path and fall back to the table URI.
     */
    protected Uri.Builder getNotificationTableModuleNotifyUriBuilder(Uri uri) {
        String moduleName = uri.getQueryParameter("arg_module_path");
        VipcLogger.d(TAG, "getNotificationTableModuleNotifyUriBuilder: modulePath=" + moduleName);
        return NotificationTable.buildNotifyUriWithModulePathSegments(moduleName);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        VipcLogger.d(TAG, "getType: uri=" + uri);
        return null;
    }

    protected void initUriMatcher() {
        // Routes are added only when the authority is set; otherwise no URI matches and every data
        // method takes its no-match path.
        if (!TextUtils.isEmpty(VipcDbConstants.sAuthority)) {
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "register", URL_REGISTER);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "register/#", URL_REGISTER_ID);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "notification", URL_NOTIFICATION);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "notification/#", URL_NOTIFICATION_ID);
            // The literal "count" segment is not numeric, so it never collides with
            // "notification/#".
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "notification/count", URL_NOTIFICATION_QUERY_COUNT);
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "fetchlive_data", URL_FETCG_LIVE_DATA); //动态读取数据接口
            s_urlMatcher.addURI(VipcDbConstants.sAuthority, "send_vipc_event", URL_VIPC_EVENT); //动态接受livedata事件
        }
    }

    /**数据插入后 Insert 会发送通知
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        VipcLogger.d(TAG, "insert: uri=" + uri);
        // Values are logged only in debug mode; the else branch logs the same URI line again.
        if (VipcLogger.isDebug()) {
            VipcLogger.d(TAG, "insert: uri=" + uri + "values={" + values + "}");
        } else {
            VipcLogger.d(TAG, "insert: uri=" + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Uri returnUri = null;
        long row = -1;
        int match = s_urlMatcher.match(uri);
        switch (match) {
            // An id in the URI is ignored on insert; the database assigns the row id, which is
            // returned in returnUri.
            case URL_REGISTER_ID:
            case URL_REGISTER:
                try {
                    // insertOrThrow throws rather than returning -1, so an error is caught below,
                    // row stays -1, returnUri stays null and no notification is sent.
                    row = db.insertOrThrow("register", null, values);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_REGISTER inserting-1", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLException e) {
                    VipcLogger.i(TAG, "SQLException URL_REGISTER inserting-1", e);
                }
                VipcLogger.d(TAG, "insert: URL_REGISTER row=" + row);

                // For row 12 with both parameters, returnUri is the table URI plus /12 and the
                // notify URI adds arg_source_type, arg_pkg_name and dbver=3; without them,
                // observers get returnUri itself.
                if (row > 0) {
                    returnUri = ContentUris.withAppendedId(RegisterTable.getTableUri(), row);
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLogger.d(TAG, "insert: type=" + type + ", pkgName=" + pkgName);
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        VipcLogger.d(TAG, "insert: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(), returnUri.buildUpon().appendQueryParameter(
                                "arg_source_type", type).appendQueryParameter(
                                "arg_pkg_name", pkgName).appendQueryParameter(KEY_DB_VERSION, "3").build());
                    } else {
                        VipcLogger.d(TAG, "insert: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(), returnUri);
                    }
                }
                break;
            case URL_NOTIFICATION_ID:
            case URL_NOTIFICATION:
                // Runs before each notification insert so expired rows are pruned on every
                // hundredth one.
                checkExpireNotifications(db);
                try {
                    row = db.insertOrThrow("notification", null, values);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_NOTIFICATION inserting-1", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLException e) {
                    VipcLogger.i(TAG, "SQLException URL_NOTIFICATION inserting-1", e);
                }
                VipcLogger.d(TAG, "insert: URL_NOTIFICATION row=" + row);

                if (row > 0) {
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    Uri.Builder builtUri;
                    // The returned URI keeps arg_livedata_action from the request, e.g. the
                    // notification table URI plus /42?arg_livedata_action=A.
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        builtUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(row))
                                .appendQueryParameter("arg_livedata_action", liveDataAction);
                    } else {
                        builtUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(row));
                    }
                    returnUri = builtUri.build();
                    VipcLogger.d(TAG, "insert: returnUri=" + returnUri);
                    // The notify URI is separate from returnUri: with a module path it is the
                    // module URI plus the row id, otherwise returnUri including any live-data
                    // action; both gain dbver=3 and arg_trigger_action=insert.
                    Uri.Builder newModulePathUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (null != newModulePathUriBuilder) {
                        builtUri = ContentUris.appendId(newModulePathUriBuilder, row).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter("arg_trigger_action", "insert");
                    } else {
                        builtUri = returnUri.buildUpon().appendQueryParameter("arg_trigger_action", "insert").appendQueryParameter(KEY_DB_VERSION, "3");
                    }
                    // fetchId is forwarded only on the notify URI, not on the URI returned to the
                    // caller.
                    String fetchId = uri.getQueryParameter("fetchId");
                    if(!TextUtils.isEmpty(fetchId)){
                        builtUri.appendQueryParameter("fetchId",fetchId);
                    }
                    Uri notifyUri =builtUri.build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    onNotificationNotify("insert",notifyUri);
                }
                break;
        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // initUriMatcher reads VipcDbConstants.sAuthority, so it runs after the authority prefix
        // has been initialised from the package name.
        VipcLogger.init(getAuthorityPrefix());
        VipcLogger.d(TAG, "onCreate");
        BusConfig.init(getContext());
        VipcDbConstants.initAuthorityPrefix(getAuthorityPrefix());
        initUriMatcher();
        mOpenHelper = VipcDatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Called after notification inserts, id updates and id deletes; it only logs in debug mode,
     * and notifyCount advances only on that debug path.
     */
    protected void onNotificationNotify(String action, Uri uri) {
        if (VipcLogger.isDebug()) {
            VipcLogger.w(TAG, "onNotificationNotify  action :" + action + ", uri : " + uri + ", notifyCount=" + notifyCount.getAndIncrement());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        VipcLogger.d(TAG, "query: uri=" + uri
                + " projection=" + Arrays.toString(projection)
                + " selection=" + selection
                + " selectionArgs=" + Arrays.toString(selectionArgs)
                + " sortOrder = " + sortOrder);

        // Queries use the readable database and a strict builder for every route.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Strict mode makes SQLiteQueryBuilder validate the caller's selection before running it.
        queryBuilder.setStrict(true);

        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER_ID:
                queryBuilder.setTables("register");
                // The id comes from a digit-only segment and the builder ANDs it with the caller's
                // selection.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case URL_REGISTER:
                queryBuilder.setTables("register");
                break;
            case URL_NOTIFICATION_ID:
                queryBuilder.setTables("notification");
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case URL_NOTIFICATION:
                queryBuilder.setTables("notification");
                break;
            case URL_NOTIFICATION_QUERY_COUNT: {
                queryBuilder.setTables("notification");
                // Returns a one-row cursor with a single count(_id) column; projection and
                // sortOrder are ignored and query_limit is not applied.
                return queryBuilder.query(db, new String[]{"count(_id)"}, selection, selectionArgs, null, null, null);
            }
        }
        // query_limit becomes the LIMIT clause; when the parameter is absent it is null and no
        // limit is applied.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("query_limit"));
    }

    /**update 数据后会发送通知
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        VipcLogger.d(TAG, "update: uri=" + uri + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs));
        VipcLogger.v(TAG, "update: values={" + values + "}");
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count = 0;
        int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER_ID:
                // The id filter and the notify URI rules below mirror the register id case of
                // delete.
                selection = concatSelections(selection, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.update("register", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_REGISTER_ID 0", e);
                    // As in delete, an error leaves count at 0, so nothing is notified.
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "SQLiteException-update: URL_REGISTER_ID:" + e.getMessage());
                }

                VipcLogger.d(TAG, " update: URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLogger.d(TAG, "update: type=" + type + ", pkgName=" + pkgName);
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        VipcLogger.d(TAG, "update: notify with producer pkg name");
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).appendQueryParameter(KEY_DB_VERSION, "3").appendQueryParameter(
                                "arg_source_type", type).appendQueryParameter(
                                "arg_pkg_name", pkgName).build());
                    } else {
                        VipcLogger.d(TAG, "update: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build());
                    }
                }
                break;
            case URL_REGISTER:
                try {
                    // Updates every row matching the caller's selection; with a null selection
                    // that is every row of the table.
                    count = db.update("register", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_REGISTER 0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "SQLiteException-update: URL_REGISTER:" + e.getMessage());
                }

                VipcLogger.d(TAG, " update: URL_REGISTER count=" + count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    VipcLogger.d(TAG, "update: type=" + type + ", pkgName=" + pkgName);
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        VipcLogger.d(TAG, "update: notify with type and pkg name");
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri().buildUpon().appendQueryParameter(
                                "arg_source_type", type).appendQueryParameter(
                                "arg_pkg_name", pkgName).appendQueryParameter(KEY_DB_VERSION, "3").build());
                    } else {
                        VipcLogger.d(TAG, "update: notify without type and pkg name");
                        BusConfig.notifyChange(getContext(), RegisterTable.getTableUri());
                    }
                }
                break;
            case URL_NOTIFICATION:
                try {
                    count = db.update("notification", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_NOTIFICATION 0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "SQLiteException-update: URL_NOTIFICATION:" + e.getMessage());
                }

                VipcLogger.d(TAG, " update: URL_NOTIFICATION count=" + count);
                // Table-wide notification updates notify the module URI or the table URI with
                // arg_trigger_action=update and dbver=3, and do not call onNotificationNotify.
                if (count > 0) {
                    Uri.Builder newModulePathUriBuilder = null;
                    newModulePathUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    if (null != newModulePathUriBuilder) {
                        Uri builtUri = newModulePathUriBuilder.appendQueryParameter("arg_trigger_action", "update").appendQueryParameter(KEY_DB_VERSION, "3").build();
                        VipcLogger.d(TAG, "update: notify newModulePathUri=" + builtUri);
                        BusConfig.notifyChange(getContext(), builtUri);
                    } else {
                        VipcLogger.d(TAG, "update: notify table uri");
                        BusConfig.notifyChange(getContext(), NotificationTable.getTableUri().buildUpon().appendQueryParameter("arg_trigger_action", "update").appendQueryParameter(KEY_DB_VERSION, "3").build());
                    }
                }
                break;
            case URL_NOTIFICATION_ID: {
                StringBuilder sb = new StringBuilder();
                sb.append("_id");
                sb.append('=');
                sb.append(uri.getLastPathSegment());
                // Same "_id=<last segment>" filter as the delete by id.
                selection = concatSelections(selection, sb.toString());
                try {
                    count = db.update("notification", values, selection, selectionArgs);
                } catch (SQLiteDiskIOException e) {
                    VipcLogger.i(TAG, "SQLiteDiskIOException URL_NOTIFICATION_ID 0", e);
                    BusUtil.recordIoError(getContext());
                } catch (SQLiteException e) {
                    VipcLogger.e(TAG, "SQLiteException-update: URL_NOTIFICATION_ID:" + e.getMessage());
                }

                VipcLogger.d(TAG, " update: URL_NOTIFICATION_ID count=" + count);
                // Unlike delete by id, an update by id always notifies; a live-data action is
                // forwarded without needing schema.
                if (count > 0) {
                    Uri.Builder newModulePathUriBuilder = null;
                    newModulePathUriBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri.Builder builtUri;
                    if (null != newModulePathUriBuilder) {
                        VipcLogger.d(TAG, "update: notify table uri without Id");
                        long id = Long.parseLong(uri.getLastPathSegment());
                        builtUri = ContentUris.appendId(newModulePathUriBuilder, id);
                    } else {
                        VipcLogger.d(TAG, "update: notify table uri with id");
                        builtUri = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment());
                    }
                    // The trigger action is added for both the module and the table URI, before
                    // any live-data action and dbver.
                    builtUri = builtUri.appendQueryParameter("arg_trigger_action", "update");
                    String liveDataAction = uri.getQueryParameter("arg_livedata_action");
                    if (!TextUtils.isEmpty(liveDataAction)) {
                        builtUri.appendQueryParameter("arg_livedata_action", liveDataAction);
                    }
                    // For id 42 with no module path and action A, this is the table URI plus
                    // /42?arg_trigger_action=update&arg_livedata_action=A&dbver=3.
                    Uri notifyUri = builtUri.appendQueryParameter(KEY_DB_VERSION, "3").build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    onNotificationNotify("update", notifyUri);
                }
            }
            break;
            // Not a row update: the URI's bizId, cmd, fromPkgName and fetchId parameters describe
            // a live-data fetch, and values become its payload.
            case URL_FETCG_LIVE_DATA:{
                String schema = uri.getQueryParameter("bizId");
                String cmdStr = uri.getQueryParameter("cmd");
                String fromPkgName =uri.getQueryParameter("fromPkgName");
                String fetchIdStr = uri.getQueryParameter("fetchId");
                VipcLogger.d(TAG,"URL_FETCG_LIVE_DATA : schema:" +schema+",cmd:"+cmdStr+",fromPkgName:"+fromPkgName+",fetchId:"+fetchIdStr);
                int cmd;
                try {
                    // A missing parameter reaches parseInt as null and also throws, so absent and
                    // malformed values both reject the request with 0.
                    cmd= Integer.parseInt(cmdStr);
                }catch (Exception e){
                    VipcLogger.w(TAG,"error cmd : "+cmdStr+",fetchId:"+fetchIdStr);
                    return 0;
                }

                long fetchId;
                try {
                    fetchId= Long.parseLong(fetchIdStr);
                }catch (Exception e){
                    VipcLogger.w(TAG,"error fetchId : "+fetchIdStr+",fetchId:"+fetchIdStr);
                    return 0;
                }

                // bizId is carried as the request's schema and, like fromPkgName, must be
                // non-empty.
                if(TextUtils.isEmpty(schema)){
                    VipcLogger.w(TAG,"error scheam " +" ,fetchId:"+fetchIdStr);
                    return 0;
                }
                if(TextUtils.isEmpty(fromPkgName)){
                    VipcLogger.w(TAG,"error fromPkgNmae "+" ,fetchId:"+fetchIdStr);
                    return 0;
                }

                LiveDataFetchRequest request = new LiveDataFetchRequest();
                request.schema = schema;
                request.fetchId = fetchId;
                request.cmd = cmd;
                request.fromPkgName = fromPkgName;
                // A null values argument becomes an empty ContentValues, so the request never
                // carries null values.
                request.values = values == null ? new ContentValues() : values;
                if (VipcLogger.isDebug()) {
                    VipcLogger.d("LiveDataFectchRequest", " onBegin: " + request.toString());
                }
                // uptimeMillis is monotonic, so the start time does not jump with wall-clock
                // changes.
                request.startTime = SystemClock.uptimeMillis();
                // Set to true only when a producer is found and the fetch has been posted.
                boolean success =false;
                LiveDataManager.getInstance();
                Context context = getContext();
                // The fetch counter goes up for every request that passes validation, before it is
                // known whether a producer exists for the schema.
                LiveDataManager.fetchCounter.incrementAndGet();
                if (VipcLogger.isDebug()) {
                    VipcLogger.d("LiveDataMananger", "onFetchRequestP(): fetch : " + request);
                } else {
                    VipcLogger.i("LiveDataMananger", "onFetchRequestP(): fetchId = " + request.fetchId + ",schema = " + request.schema + ",cmd =" + request.cmd + ",fromPkgName= " + request.fromPkgName);
                }
                // The producer is looked up by schema; when one exists, the fetch runs later on
                // ThreadDispatcher and 1 is returned at once, so 1 means accepted, not completed.
                LiveDataProducer liveDataProducer = LiveDataManager.getProducer(context, request.schema);
                if (null != liveDataProducer) {
                    success=true;
                    LiveDataManager liveDataManager = LiveDataManager.getInstance();
                    ThreadDispatcher.getInstance().post(
                            new LiveDataFetchRunnable(liveDataManager, liveDataProducer, context, request));
                }
                if(success){//请求成功 返回1
                    return FETCH_REQUEST_SUCCESS ;

                }
                // No producer for the schema: the request is cancelled and 0 is returned.
                request.cancel();

                VipcLogger.w(TAG,"URL_FETCG_LIVE_DATA  error ,fetchId:"+fetchIdStr);
                return 0;
            }
            case URL_VIPC_EVENT:{
                // Also not a row update: bizId, cmd, fromPkgName and event are checked and passed
                // with values to LiveDataManager as a view event, with event used as the viewId.
                String schema = uri.getQueryParameter("bizId");
                String cmdStr = uri.getQueryParameter("cmd");
                String fromPkgName =uri.getQueryParameter("fromPkgName");
                String viewId = uri.getQueryParameter("event");
                VipcLogger.d(TAG,"URL_VIPC_EVENT : schema:" +schema+",cmd:"+cmdStr+",fromPkgName:"+fromPkgName+",event:"+viewId);
                int cmd;
                try {
                    // As in the fetch case, a missing or malformed cmd rejects the event with 0.
                    cmd= Integer.parseInt(cmdStr);
                }catch (Exception e){
                    VipcLogger.w(TAG,"error cmd : "+cmdStr);
                    return 0;
                }
                if(TextUtils.isEmpty(schema)){
                    VipcLogger.w(TAG,"error scheam");
                    return 0;
                }
                if(TextUtils.isEmpty(fromPkgName)){
                    VipcLogger.w(TAG,"error fromPkgNmae");
                    return 0;
                }
                if(TextUtils.isEmpty(schema)){
                    VipcLogger.w(TAG,"error scheam");
                    return 0;
                }
                if(TextUtils.isEmpty(viewId)){
                    VipcLogger.w(TAG,"error viewId");
                    return 0;
                }
                LiveDataManager.getInstance();
                // Returns 1 when the event is dispatched; otherwise control leaves the switch and
                // count, still 0, is returned.
                if(LiveDataManager.dispatchViewEvent(getContext(),fromPkgName,schema,cmd,viewId,values)){
                    return  FETCH_REQUEST_SUCCESS;

                }
            }
        }
        // Routes with no case in update, such as the count path, leave count at 0.
        return count;
    }
}
