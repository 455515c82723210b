/*
 * Builds and sends FfpmBuilder reports for background animation and widget-process memory, driven
 * by a DetectParam. The constructor decides once which report kinds are on. The animation and
 * memory collect calls each go through a private report method. That method checks the flags,
 * fills a builder through getFFPMBuilder, sets an event id and info slots, and calls report(), or
 * logs an error when the kind is off. Memory reports also need PSS above a per-package limit and
 * are limited to one per 24 hours per instance.
 */
package com.evmerel.widget.common.util.detector;

import app.responsive.ResponsiveViewUtils;

import ffpm.FfpmBuilder;

import android.content.ContentValues;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.evmerel.widget.common.util.VivoLog;

import vivo.util.VLog;

public final class FFPMCollectManager {
    public static final String TAG = "FFPMCollectManager";
    public final boolean mAnimEnable;
    /**
     * Set by isFFPMPackageImported during construction and used only in the error logs.
     */
    public Class<?> mFFPMClazz;
    /**
     * The elapsedRealtime of the last memory report. 0 means none yet, so the first over-limit
     * sample passes the throttle.
     */
    public long mLastMemoryReportTime;
    public final boolean mMemoryEnable;
    public final boolean mSupportFFPM;
    public final boolean mViewDrawEnable;

    public FFPMCollectManager(DetectParam detectParam) {
        // The flags come from the DetectParam given here and are final. A type of 0 or below turns
        // off every report kind, and each kind also needs its own non-empty type string.
        this.mSupportFFPM = isFFPMPackageImported() && detectParam.getFFPMType() > 0;
        this.mAnimEnable = !TextUtils.isEmpty(detectParam.getFFPMAnimType());
        this.mViewDrawEnable = !TextUtils.isEmpty(detectParam.getFFPMViewDrawType());
        this.mMemoryEnable = !TextUtils.isEmpty(detectParam.getFFPMMemoryType());
    }

    private FfpmBuilder getFFPMBuilder(DetectParam detectParam, String str) {
        int ffpmType = detectParam.getFFPMType();
        String apkVersionName = detectParam.getVersionName();
        FfpmBuilder ffpmBuilder = new FfpmBuilder();
        ContentValues contentValues = new ContentValues();
        ffpmBuilder.values = contentValues;
        ffpmBuilder.type = ffpmType;
        // A missing version name is logged and the "version" key is left out; the builder is still
        // returned and used.
        if (TextUtils.isEmpty(apkVersionName)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            contentValues.put("version", apkVersionName);
        }
        contentValues.put("level", 3);
        contentValues.put("trouble", 1);
        if (!TextUtils.isEmpty(str)) {
            // The subtype must be the type number, an underscore and at least one more character.
            // For type 1234, "1234_5" is kept, "1234_" fails the length check and "99_1" fails the
            // prefix check. A rejected subtype is only logged and left out.
            if (!str.startsWith(String.valueOf(ffpmType) + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + String.valueOf(ffpmType) + "_");
            } else if (str.length() == String.valueOf(ffpmType).length() + 1) {
                VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
            } else {
                contentValues.put("subtype", str);
            }
        }
        String infoKey = detectParam.getVersionName();
        if (TextUtils.isEmpty(infoKey)) {
            VLog.e("FFPM", "Error. Your infokey param should not be empty !");
        } else {
            contentValues.put("infokey", infoKey);
        }
        contentValues.put("infovalue", detectParam.getVersionCode());
        return ffpmBuilder;
    }

    private boolean isFFPMPackageImported() {
        try {
            // Referencing the class literal stores it in mFFPMClazz for the error logs; the result
            // of this method feeds mSupportFFPM.
            this.mFFPMClazz = FfpmBuilder.class;
            VivoLog.i(TAG, "isFFPMPackageImported--->mFFPMClazz:" + this.mFFPMClazz);
            return true;
        } catch (Exception e) {
            VivoLog.e(TAG, "isFFPMPackageImported--->exception:", e);
            return false;
        }
    }

    private void reportBackgroundAnimation(String str, DetectParam detectParam) {
        if (this.mSupportFFPM && this.mAnimEnable) {
            FfpmBuilder ffpmBuilder = getFFPMBuilder(detectParam, detectParam.getFFPMAnimType());
            // The event id is the animation type string with "_1" appended; info slot 1 carries
            // the caller's text.
            ffpmBuilder.setEventId(detectParam.getFFPMAnimType() + "_1");
            ffpmBuilder.setInfo(1, str);
            ffpmBuilder.report();
            return;
        }
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("reportBackgroundAnimation error dtParam:");
        newStringBuilder.append(detectParam.getFFPMType());
        newStringBuilder.append(",");
        newStringBuilder.append(detectParam.getFFPMAnimType());
        newStringBuilder.append(",mFFPMClazz:");
        newStringBuilder.append(this.mFFPMClazz);
        VivoLog.e(TAG, newStringBuilder.toString());
    }

    private void reportBackgroundViewUpdate(String str, String str2, DetectParam detectParam) {
        if (this.mSupportFFPM && this.mViewDrawEnable) {
            FfpmBuilder ffpmBuilder = getFFPMBuilder(detectParam, detectParam.getFFPMViewDrawType());
            ffpmBuilder.setEventId(detectParam.getFFPMViewDrawType() + "_2");
            ffpmBuilder.setInfo(1, str);
            ffpmBuilder.setInfo(2, str2);
            ffpmBuilder.report();
            return;
        }
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("reportBackgroundViewUpdate error dtParam:");
        newStringBuilder.append(detectParam.getFFPMType());
        newStringBuilder.append(",");
        newStringBuilder.append(detectParam.getFFPMViewDrawType());
        newStringBuilder.append(",mFFPMClazz:");
        newStringBuilder.append(this.mFFPMClazz);
        VivoLog.e(TAG, newStringBuilder.toString());
    }

    private void reportWidgetProcessMemory(String str, String str2, String str3, String str4, DetectParam detectParam) {
        if (this.mSupportFFPM && this.mMemoryEnable) {
            FfpmBuilder ffpmBuilder = getFFPMBuilder(detectParam, detectParam.getFFPMMemoryType());
            // The four info slots hold the labelled totalPss, nativePss, dalvikPss and otherPss
            // strings built by collectWidgetProcessMemory.
            ffpmBuilder.setEventId(detectParam.getFFPMMemoryType() + "_1");
            ffpmBuilder.setInfo(1, str);
            ffpmBuilder.setInfo(2, str2);
            ffpmBuilder.setInfo(3, str3);
            ffpmBuilder.setInfo(4, str4);
            ffpmBuilder.report();
            return;
        }
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("reportWidgetProcessMemory error dtParam:");
        newStringBuilder.append(detectParam.getFFPMType());
        newStringBuilder.append(",");
        newStringBuilder.append(detectParam.getFFPMMemoryType());
        newStringBuilder.append(",mFFPMClazz:");
        newStringBuilder.append(this.mFFPMClazz);
        VivoLog.e(TAG, newStringBuilder.toString());
    }

    public void collectBackgroundAnimation(String str, DetectParam detectParam) {
        reportBackgroundAnimation(str, detectParam);
    }

    public void collectBackgroundViewUpdate(String str, View view, DetectParam detectParam) {
    }

    public void collectWidgetProcessMemory(Debug.MemoryInfo memoryInfo, DetectParam detectParam) {
        // Special widgets may use up to 100 MB, others 35 MB (values in KB)
        long memoryLimitForBasePackage = DetectorConstant.MEMORY_INFO.SPECIAL_WIDGET_LIST.contains(detectParam.getBasePackage()) ? 102400L : 35840L;
        // E.g. a normal widget at 40000 is above 35840 and moves on to the throttle check, while a
        // listed special widget at 40000 is ignored.
        if (memoryInfo.getTotalPss() > memoryLimitForBasePackage) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // 86400000 ms is 24 hours on the since-boot clock. The field belongs to this instance,
            // so a new manager reports at once.
            if (this.mLastMemoryReportTime == 0L || elapsedRealtime - this.mLastMemoryReportTime > 86400000L) {
                reportWidgetProcessMemory("totalPss:" + memoryInfo.getTotalPss(), "nativePss:" + memoryInfo.nativePss, "dalvikPss:" + memoryInfo.dalvikPss, "otherPss:" + memoryInfo.otherPss, detectParam);
                // The time is stored even when reportWidgetProcessMemory only logged because a
                // flag was off, so the next try still waits 24 hours. The clock is read again
                // rather than reusing elapsedRealtime.
                this.mLastMemoryReportTime = SystemClock.elapsedRealtime();
                return;
            }
            VivoLog.w(TAG, "collectWidgetProcessMemory must exceed 24h nowTime:" + elapsedRealtime + ",mLastMemoryReportTime:" + this.mLastMemoryReportTime);
        }
    }

    public boolean isAnimEnable() {
        return this.mAnimEnable;
    }

    public boolean isMemoryEnable() {
        return this.mMemoryEnable;
    }

    public boolean isSupportFFPM() {
        return this.mSupportFFPM;
    }

    public boolean isViewDrawEnable() {
        return this.mViewDrawEnable;
    }
}
