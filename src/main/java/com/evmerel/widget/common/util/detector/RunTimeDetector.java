/*
 * Times a task in wall-clock milliseconds between beginDetect and endDetect, and reports when it
 * took longer than the limit DetectorHelper.getRuntimeMills gives for the level passed at begin. A
 * begin is ignored while mDetectTag is non-empty, and endDetect considers reporting only for the
 * matching tag.
 */
package com.evmerel.widget.common.util.detector;

import app.responsive.ResponsiveViewUtils;

import android.text.TextUtils;

import com.evmerel.widget.common.util.VivoLog;

public class RunTimeDetector implements IBaseDetector {
    public static final String TAG = "RunTimeDetector";
    public long mBeginTime;
    public boolean mCompleted = true;
    public String mDetectTag = "";
    public int mLevel;

    public void beginDetect(String str, int level) {
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("beginDetect mDetectTag:");
        newStringBuilder.append(this.mDetectTag);
        newStringBuilder.append(",eventTag:");
        newStringBuilder.append(str);
        VivoLog.d(TAG, newStringBuilder.toString());
        if (!TextUtils.isEmpty(this.mDetectTag)) {
            return;
        }
        // mLevel is stored so the limit for this level is chosen at report time.
        this.mBeginTime = System.currentTimeMillis();
        this.mDetectTag = str;
        this.mLevel = level;
        this.mCompleted = false;
    }

    public void endDetect(String str, boolean debugDetect) {
        VivoLog.d(TAG, "endDetect eventTag:" + str + ",mDetectTag:" + this.mDetectTag);
        // Completion is marked before the tag check, so isCompleted turns true even when the tag
        // does not match.
        this.mCompleted = true;
        if (!str.equals(this.mDetectTag)) {
            return;
        }
        reportDetectIfNeeded(debugDetect);
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public String getDetectTag() {
        return this.mDetectTag;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public int getFrameRatio() {
        return 60;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public float getVsyncTime() {
        return 8333.333f;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public boolean isCompleted() {
        return this.mCompleted;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public void reportDetectIfNeeded(boolean debugDetect) {
        long currentTimeMillis = System.currentTimeMillis() - this.mBeginTime;
        VivoLog.d(TAG, "reportDetectIfNeeded runTimeMills:" + currentTimeMillis + ",debugDetect:" + debugDetect);
        // The check is strictly greater: at level 2 the limit is 200, so 200 ms is not reported
        // and 201 ms is. The report carries the fixed ratio 60 and the fixed vsync value.
        if (currentTimeMillis > DetectorHelper.getRuntimeMills(this.mLevel) || debugDetect) {
            DetectReporter.reportRunTimeDetect(getFrameRatio(), getVsyncTime());
        }
    }
}
