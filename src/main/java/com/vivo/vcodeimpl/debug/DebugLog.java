package com.vivo.vcodeimpl.debug;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Logs only when the tracker was started with debug on (TrackerConfig.init's second argument).
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (TrackerConfigImpl.getInstance().isDebug()) {
            LogUtil.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (TrackerConfigImpl.getInstance().isDebug()) {
            LogUtil.i(tag, msg);
        }
    }
}
