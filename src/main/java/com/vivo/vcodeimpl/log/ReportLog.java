package com.vivo.vcodeimpl.log;

import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The report scheduler's log, under the tag it is given with a "Report" prefix.
 */
public final class ReportLog {
    private ReportLog() {
    }

    public static void d(String tag, String msg) {
        LogUtil.d("Report." + tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w("Report." + tag, msg);
    }
}
