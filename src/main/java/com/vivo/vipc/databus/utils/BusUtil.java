/*
 * Static helpers for the data bus: content URI building with optional user-ID tagging, argument
 * and thread checks, random names, the package name, and a marker file that flags a database I/O
 * error. The marker works in two steps: recordIoError creates vipc_io_error_record.txt in the
 * app's files directory, and a later checkIoError that finds it deletes the database file and then
 * clears the marker. The check methods log and throw rather than return a status.
 */
package com.vivo.vipc.databus.utils;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.internal.log.VipcLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BusUtil {
    private static final String TAG = "BusUtil";

    /**
     * 获取Uri Builder
     */
    public static Uri.Builder build(String authority, String name, String path) {
        Uri.Builder builder = Uri.parse("content://" + authority + "/" + path + "/" + name).buildUpon();
        return builder;
    }

    /**
     * Does nothing unless the marker exists. If the database file is already absent it returns
     * early and leaves the marker in place; otherwise the marker is removed once delete() returns,
     * even when delete() reported false.
     */
    public static void checkIoError(Context context) {
        if (hasIoError(context)){
            String dbName = VipcDbConstants.getDatabaseName(context);
            File dbFile = new File("/data/bbkcore", dbName);
            if (!dbFile.exists()) {
                VipcLogger.info(TAG, "dbFile " + dbName + " not exists");
                return;
            }

            try {
                boolean success = dbFile.delete();
                VipcLogger.info(TAG, "delete dbFile success?" + success);
                removeIoErrorRecord(context);
            } catch (Exception e) {
                VipcLogger.error(TAG, "delete dbFile error" + e.getMessage());
            }
        }
    }

    public static void checkNull(Object value, String name) {
        if (value == null) {
            VipcLogger.error(TAG, "checkNull--" + name);
            throw new NullPointerException(name);
        }
    }

    /**
     * Both null and the empty string count as missing, and the failure is a NullPointerException
     * carrying the argument name.
     */
    public static void checkString(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            VipcLogger.error(TAG, "checkString--" + name);
            throw new NullPointerException(name);
        }
    }

    /**
     * Guards calls that must run off the UI thread: it throws IllegalStateException with the given
     * message when called on the main looper's thread.
     */
    public static void checkThread(String error) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            VipcLogger.info(TAG, "checkThread " + error);
            throw new IllegalStateException(error);
        }
    }

    /**
     * Appends a random UUID to name, so "job" becomes "job" followed by a 36-character UUID
     * string; a null name gives the text null as the prefix.
     */
    public static String getRandomStr(String name) {
        StringBuilder builder = new StringBuilder();
        UUID uuid = UUID.randomUUID();
        builder.append(name).append(uuid);
        return builder.toString();
    }

    public static Uri getUriWithUserID(String authority, String path) {
        Uri uri = Uri.parse("content://" + authority + "/" + path);
        Uri newUri = maybeAddUserId(uri);
        return newUri;
    }

    private static boolean hasIoError(Context context) {
        File ioError = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        return ioError.exists();
    }

    /**
     * Adds the current user's ID to the given URI through the hidden
     * ContentProvider.maybeAddUserId API. If the call fails, the URI is
     * returned unchanged.
     */
    public static Uri maybeAddUserId(Uri uri) {
        try {
            // Both methods are found by reflection; maybeAddUserId is invoked below with a null
            // receiver, which works only for a static method.
            Method method = ContentProvider.class.getMethod("maybeAddUserId", Uri.class, int.class);
            Method userIdMethod = Context.class.getMethod("getUserId");
            Context context = BusConfig.getApplicationContext();
            int userId = (Integer) userIdMethod.invoke(context);
            uri = (Uri) method.invoke(null, uri, userId);
        } catch (NoSuchMethodException e) {
            VipcLogger.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (IllegalAccessException e) {
            VipcLogger.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (InvocationTargetException e) {
            VipcLogger.error(TAG, "maybeAddUserId" + e.getMessage());
        } catch (Exception e) {
            VipcLogger.error(TAG, "maybeAddUserId" + e.getMessage());
        }
        return uri;
    }

    public static String pkgName() {
        String pkg = null;
        try {
            pkg = BusConfig.getApplicationContext().getPackageName();
        } catch (Exception e) {
            VipcLogger.errorWithThrowable(TAG,"pkgName() fail!", e);
        }
        // Callers never get null: a failure to reach the context, or a null package name, yields
        // the empty string.
        return pkg == null ? "" : pkg;
    }

    /**
     * An existing marker is left as is, so repeated calls are harmless; a failure to create it is
     * only logged.
     */
    public static void recordIoError(Context context) {
        File ioError = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        if (!ioError.exists()) {
            try {
                boolean success = ioError.createNewFile();
                VipcLogger.info(TAG, "create io error record File success?" + success);
            } catch (IOException e) {
                VipcLogger.info(TAG, "create io error record File error " + e.getMessage());
            }
        }
    }


    private static void removeIoErrorRecord(Context context){
        File ioError = new File(context.getFilesDir(), "vipc_io_error_record.txt");
        if (ioError.exists()) {
            try {
                boolean deleted = ioError.delete();
                VipcLogger.info(TAG, "delete io error record File success?" + deleted);
            } catch (Exception e) {
                VipcLogger.info(TAG, "delete io error record File error " + e.getMessage());
            }
        }
    }
}
