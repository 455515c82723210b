package com.vivo.vcodecommon;

import android.os.Trace;

/**
 * Marks a section in the system trace (systrace / perfetto).
 */
public final class TraceUtil {
    private TraceUtil() {
    }

    public static void begin(String tag, String name) {
        Trace.beginSection(StringUtil.concat(tag, ":", name));
    }

    public static void end(String tag, String name) {
        Trace.endSection();
    }
}
