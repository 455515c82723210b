/*
 * Opens and closes trace sections through android.os.Trace's traceBegin and traceEnd, reached by
 * reflection and always under the TRACE_TAG_VIEW tag. The static block resolves both methods once.
 * If that fails they stay null, and each later call then throws inside its try and only logs.
 */
package com.evmerel.widget.common.util;

import java.lang.reflect.Method;

public class TraceUtils {
    public static final String TAG = "TraceUtils";
    public static Method mTraceBeginMethod;
    public static Class mTraceClass;
    public static Method mTraceEndMethod;
    public static final long TRACE_TAG_VIEW = 8L;

    static {
        try {
            Method declaredMethod;
            mTraceClass = Class.forName("android.os.Trace");
            mTraceBeginMethod = mTraceClass.getDeclaredMethod("traceBegin", Long.TYPE, String.class);
            mTraceBeginMethod.setAccessible(true);
            Class cls = mTraceClass;
            declaredMethod = cls.getDeclaredMethod("traceEnd", Long.TYPE);
            mTraceEndMethod = declaredMethod;
            declaredMethod.setAccessible(true);
        } catch (Exception e) {
            VivoLog.e("TraceUtils", "reflect init error:" + e);
        }
    }

    /**
     * Pair each call with traceEnd on the same thread, since trace sections nest per thread.
     */
    public static void traceBegin(String traceName) {
        try {
            mTraceBeginMethod.invoke(mTraceClass, Long.valueOf(TRACE_TAG_VIEW), traceName);
        } catch (Exception e) {
            VivoLog.e("TraceUtils", "reflect traceBegin error:" + e);
        }
    }

    public static void traceEnd() {
        try {
            mTraceEndMethod.invoke(mTraceClass, Long.valueOf(TRACE_TAG_VIEW));
        } catch (Exception e) {
            VivoLog.e("TraceUtils", "reflect traceEnd error:" + e);
        }
    }
}
