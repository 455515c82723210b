/*
 * Thin static wrappers that forward each log level to VLog with the tag and message unchanged.
 */
package com.vivo.healthcode.Utils;

import vivo.util.VLog;

public class LogUtils {
    private static final String TAG_PREFIX = "HealthCode.";

    /** The app's tag for a class, as the log lines are filtered by it. */
    public static String formatTag(String tag) {
        return TAG_PREFIX + tag;
    }

    /**
     * The level methods do not add TAG_PREFIX; a caller that wants the prefixed tag must pass
     * formatTag(tag) itself.
     */
    public static void v(String tag, String msg) {
        VLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        VLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        VLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        VLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        VLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        VLog.e(tag, msg, throwable);
    }
}
