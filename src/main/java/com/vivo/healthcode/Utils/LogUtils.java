package com.vivo.healthcode.Utils;

import vivo.util.VLog;

/**
 * Each method forwards its arguments unchanged to the matching VLog call; no filtering happens
 * here.
 */
public class LogUtils {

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
