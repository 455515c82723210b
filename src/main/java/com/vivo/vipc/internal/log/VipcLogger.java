/*
 * A static logging front for the bus. Every method writes to android.util.Log under one shared
 * tag, the prefix, and puts the caller's tag at the start of the message. The alias methods all
 * end in the same d, i, e or Log.e calls.
 */
package com.vivo.vipc.internal.log;

import android.util.Log;

/**
 * The data bus's one logger, under both of its call styles (d/i/w/e/v and debug/info/error). Tags
 * carry the prefix given to init(); debug output follows Log.isLoggable("VIPC", DEBUG).
 */
public class VipcLogger {
    private static String sPrefix = "VIPC";

    public static void init(String prefix) {
        // Example: init("music") makes the tag VIPC-music for all later calls.
        sPrefix = "VIPC-" + prefix;
    }

    public static boolean isDebug() {
        // Checks the fixed tag VIPC, not the current prefix.
        return Log.isLoggable("VIPC", Log.DEBUG);
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void v(String tag, String msg) {
        // Example: with prefix VIPC, v("Foo", "bar") logs "Foo: bar" under tag VIPC.
        Log.v(sPrefix, tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(sPrefix, tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(sPrefix, tag + ": " + msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(sPrefix, tag + ": " + msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(sPrefix, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(sPrefix, tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        // Calls Log.e directly so that the throwable's stack trace is logged.
        Log.e(sPrefix, tag + ": " + msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
