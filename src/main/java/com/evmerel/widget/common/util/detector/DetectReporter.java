/*
 * Sends jank detection results to the system ExceptionPolicyManager. The three report methods
 * differ only in their log text; each takes the package and detector id from DetectManager and
 * hands them to reportEventToEpm. That method builds the ContentValues on LightWorkerThread and
 * calls reportEvent through reflection, with the class, instance and methods looked up once and
 * kept in static fields.
 */
package com.evmerel.widget.common.util.detector;

import epm.ExceptionPolicyManager;

import android.content.ContentValues;
import android.os.Process;
import android.os.SystemClock;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.thread.LightWorkerThread;

import java.lang.reflect.Method;

/**
 * 检测上报接口类
 *
 */
public final class DetectReporter {
    public static final String TAG = "DetectReporter";
    public static Class<?> sEpmClazz;
    public static Object sExceptionPolicyManagerInstance;
    public static Method sGetInstanceMethod;
    public static Method sReportEventMethod;

    /**
     * Prefers the base id, then the host id, then a fixed default. Example: base -1 and host 5
     * returns 5; both -1 returns the default.
     */
    public static int getDetectorId() {
        if (DetectManager.getInstance().getBaseDetectorId() != -1) {
            return DetectManager.getInstance().getBaseDetectorId();
        } else if (DetectManager.getInstance().getHostDetectorId() != -1) {
            return DetectManager.getInstance().getHostDetectorId();
        }
        return 201505;
    }

    public static void reportViewDrawDetect(final int finalFrameRatio, final float vSyncTime) {
        // The package is read at call time; after destroyDetector it is null and is reported as
        // such.
        final String packageName = DetectManager.getInstance().getBasePackage();
        final int detectId = getDetectorId();
        VivoLog.d(TAG, "reportViewDrawDetect--->packageName:" + packageName + ",detectorId:" + detectId);
        reportEventToEpm(packageName, detectId, finalFrameRatio, vSyncTime);
    }

    public static void reportFrameDetect(final int finalFrameRatio, final float vSyncTime) {
        final String packageName = DetectManager.getInstance().getBasePackage();
        final int detectId = getDetectorId();
        VivoLog.d(TAG, "reportFrameDetect--->packageName:" + packageName + ",detectorId:" + detectId);
        reportEventToEpm(packageName, detectId, finalFrameRatio, vSyncTime);
    }

    public static void reportRunTimeDetect(final int finalFrameRatio, final float vSyncTime) {
        final String packageName = DetectManager.getInstance().getBasePackage();
        final int detectId = getDetectorId();
        VivoLog.d(TAG, "reportRunTimeDetect--->packageName:" + packageName + ",detectorId:" + detectId);
        reportEventToEpm(packageName, detectId, finalFrameRatio, vSyncTime);
    }

    public static void reportEventToEpm(final String packageName,
                                        final int detectorId, final int finalFrameRatio, final float vSyncTime) {
        LightWorkerThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the task runs on the worker thread, not when the
                // report was requested, and elapsedRealtime keeps counting through deep sleep.
                long curTimestamp = SystemClock.elapsedRealtime();
                final ContentValues extra = new ContentValues();
                extra.put("jank_type", detectorId);
                extra.put("uid", Process.myUid());
                extra.put("drop_time", finalFrameRatio);
                extra.put("vsync_time", vSyncTime);
                extra.put("pkgname", packageName);
                reportEventToEpmByReflection(curTimestamp, extra);
            }
        });
    }

    /**
     * Each lookup is cached once it succeeds. Any failure is logged and swallowed, so a partial
     * failure leaves earlier caches filled and the next call retries from the first null field.
     * The static fields are not synchronized, so they rely on callers reaching this method through
     * the single LightWorkerThread.
     */
    public static void reportEventToEpmByReflection(long curTimestamp, final ContentValues extra) {
        try {
            if (sEpmClazz == null) {
                sEpmClazz = ExceptionPolicyManager.class;
            }
            if (sGetInstanceMethod == null) {
                sGetInstanceMethod = sEpmClazz.getMethod("getInstance");
                sGetInstanceMethod.setAccessible(true);
            }
            if (sExceptionPolicyManagerInstance == null) {
                sExceptionPolicyManagerInstance = sGetInstanceMethod.invoke(null);
            }
            if (sReportEventMethod == null) {
                sReportEventMethod = sEpmClazz.getMethod("reportEvent", int.class, long.class, ContentValues.class);
                sReportEventMethod.setAccessible(true);
            }
            sReportEventMethod.invoke(sExceptionPolicyManagerInstance,
                    2001, curTimestamp, extra);
            VivoLog.i(TAG, "reportEventToEpmByReflection--->success");
        } catch (Exception ex) {
            VivoLog.e(TAG, "reportEventToEpmByReflection--->exception:", ex);
        }
    }
}
