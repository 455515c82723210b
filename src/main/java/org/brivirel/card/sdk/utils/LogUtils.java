/*
 * A thin logging wrapper that prefixes every tag with "CardSDK." and forwards to the log backend.
 * Debug messages are dropped unless a system property enables them, while info, warning and error
 * messages always pass through.
 */
package org.brivirel.card.sdk.utils;

import com.evmerel.widget.common.util.SystemPropertyUtil;

import vivo.util.VLog;

public class LogUtils {

    private static final String TAG_PREFIX = "CardSDK.";
    /**
     * Read once when the class loads: only the exact value "yes" for persist.sys.log.ctrl turns
     * debug on, and a missing property falls back to "no". Later changes to the property are not
     * seen by a process that has already loaded this class.
     */
    private static final boolean debugEnabled = "yes"
            .equals(SystemPropertyUtil.get("persist.sys.log.ctrl", "no"));

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            VLog.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable e) {
        if (debugEnabled) {
            VLog.d(TAG_PREFIX + tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {
        VLog.e(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        VLog.e(TAG_PREFIX + tag, msg, e);

    }

    public static void i(String tag, String msg) {
        VLog.i(TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        VLog.i(TAG_PREFIX + tag, msg, e);

    }

    /**
     * Exposes the cached flag that gates both d overloads.
     */
    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void w(String tag, String msg) {
        VLog.w(TAG_PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        VLog.w(TAG_PREFIX + tag, msg, e);

    }
}
