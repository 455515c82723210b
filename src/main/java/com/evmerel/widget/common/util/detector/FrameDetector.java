/*
 * Measures how smoothly an animation ran by counting Choreographer frames between beginDetect and
 * endDetect on one shared instance. beginDetect registers VSyncFrameCallback, which on each frame
 * adds the Choreographer's current frame interval and reposts itself while mDetected is true.
 * endDetect clears that flag, takes the elapsed nanoTime, and has reportDetectIfNeeded compare the
 * summed frame time with wall time. Only one detection runs at a time: a non-empty mDetectTag
 * blocks new begins, and only an end with the same tag closes the detection.
 */
package com.evmerel.widget.common.util.detector;

import app.responsive.ResponsiveViewUtils;

import android.text.TextUtils;
import android.view.Choreographer;

import com.evmerel.widget.common.util.VivoLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class FrameDetector implements IBaseDetector {
    public static final int ANIMATION_FRAME_RATIO = 80;
    public static final long ANIMATION_MAX_TIME = 3000000;
    public static final long ANIMATION_MIN_TIME = 200000;
    public static final boolean DEBUG_DRAW = false;
    public static final String TAG = "FrameWgtDetector";
    /**
     * Wall duration of the last finished detection. It is kept until the next endDetect, so the
     * first log in endDetect shows the previous value.
     */
    public long mAnimDurationNano;
    public long mBeginTime;
    public boolean mDetected;
    public String mDetectTag;
    /**
     * Created once and reused, so removeFrameCallback in beginDetect finds any earlier
     * registration.
     */
    public final VSyncFrameCallback mFrameCallback;
    public Class<?> mChoreographerClass;
    public Field mFrameField;
    public Method mGetFrameMethod;

    public class VSyncFrameCallback implements Choreographer.FrameCallback {
        public int mFrames;
        public long mTotalFrameDuration;

        public VSyncFrameCallback() {
            this.mTotalFrameDuration = 0L;
            this.mFrames = 0;
        }

        @Override // android.view.Choreographer.FrameCallback
        public void doFrame(long frameTimeNanos) {
            this.mFrames++;
            // Adds the nominal interval, not the real gap between frames, so the sum reflects how
            // many frames fired. A 0 from a failed reflective read adds nothing, but the frame is
            // still counted.
            this.mTotalFrameDuration += FrameDetector.this.getFrameIntervalNanos();
            try {
                // Reposts only while detecting; after endDetect or resetState, the pending call
                // counts once more and stops.
                if (FrameDetector.this.mDetected) {
                    Choreographer.getInstance().postFrameCallback(FrameDetector.this.mFrameCallback);
                }
            } catch (Exception e) {
                VivoLog.e(FrameDetector.TAG, "doFrame Detect error:" + e);
            }
        }

        public void resetStatus() {
            this.mFrames = 0;
            this.mTotalFrameDuration = 0L;
        }
    }

    /**
     * Holder idiom: sInstance is created when Instance is first used, in getInstance, and class
     * initialisation runs only once.
     */
    public static final class Instance {
        public static final FrameDetector sInstance = new FrameDetector();
    }

    private FrameDetector() {
        this.mFrameCallback = new VSyncFrameCallback();
        this.mDetected = false;
        this.mBeginTime = 0L;
        this.mDetectTag = "";
    }

    private long getFrameIntervalNanos() {
        try {
            // The Class and Field are looked up once and cached; getDeclaredField with
            // setAccessible lets a non-public field be read, and any failure yields 0.
            if (this.mChoreographerClass == null) {
                this.mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (this.mFrameField == null) {
                Field declaredField = this.mChoreographerClass.getDeclaredField("mFrameIntervalNanos");
                this.mFrameField = declaredField;
                declaredField.setAccessible(true);
            }
            Object obj = this.mFrameField.get(Choreographer.getInstance());
            if (obj instanceof Long) {
                return ((Long) obj).longValue();
            }
            return 0L;
        } catch (Exception e) {
            VivoLog.e(TAG, "getFrameIntervalNanos", e);
            return 0L;
        }
    }

    public static FrameDetector getInstance() {
        return Instance.sInstance;
    }

    private long getLastFrameIntervalNanos() {
        try {
            if (this.mChoreographerClass == null) {
                this.mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (this.mGetFrameMethod == null) {
                Method method = this.mChoreographerClass.getMethod("getFrameIntervalNanos", new Class[0]);
                this.mGetFrameMethod = method;
                method.setAccessible(true);
            }
            Object invoke = this.mGetFrameMethod.invoke(Choreographer.getInstance(), new Object[0]);
            if (invoke instanceof Long) {
                return ((Long) invoke).longValue();
            }
            return 0L;
        } catch (Exception e) {
            VivoLog.e(TAG, "getLastFrameIntervalNanos", e);
            return 0L;
        }
    }

    private void resetStateInternal() {
        // The posted callback is not removed here; it runs once more and then stops reposting.
        this.mFrameCallback.resetStatus();
        this.mDetected = false;
        resetAnimType();
    }

    public void beginDetect(String str) {
        try {
            StringBuilder newStringBuilder = new StringBuilder("beginDetect mDetectTag:");
            newStringBuilder.append(this.mDetectTag);
            newStringBuilder.append(",eventTag:");
            newStringBuilder.append(str);
            VivoLog.d(TAG, newStringBuilder.toString());
            if (!TextUtils.isEmpty(this.mDetectTag)) {
                VivoLog.d(TAG, "beginDetect last detect not-finished, skip this detect");
            } else {
                // Removing first keeps the callback registered only once, so no frame is counted
                // twice; the counters are then zeroed and the start time is taken.
                Choreographer.getInstance().removeFrameCallback(this.mFrameCallback);
                Choreographer.getInstance().postFrameCallback(this.mFrameCallback);
                this.mFrameCallback.resetStatus();
                this.mBeginTime = System.nanoTime();
                this.mDetected = true;
                this.mDetectTag = str;
            }
        } catch (Exception e) {
            VivoLog.e(TAG, "beginDetect error:" + e);
        }
    }

    public void endDetect(String str, boolean debugDetect) {
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("endDetect animDuration:");
        newStringBuilder.append(this.mAnimDurationNano / 1000);
        newStringBuilder.append(",eventTag:");
        newStringBuilder.append(str);
        newStringBuilder.append(",mDetectTag:");
        newStringBuilder.append(this.mDetectTag);
        VivoLog.d(TAG, newStringBuilder.toString());
        // A mismatched tag leaves the running detection untouched, so its callback keeps reposting
        // until the matching end or resetState.
        if (!str.equals(this.mDetectTag)) {
            VivoLog.d(TAG, "endDetect not match with beginDetect, skip this detect");
            return;
        }
        this.mDetected = false;
        this.mAnimDurationNano = System.nanoTime() - this.mBeginTime;
        reportDetectIfNeeded(debugDetect);
        resetAnimType();
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public String getDetectTag() {
        return this.mDetectTag;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public int getFrameRatio() {
        long animDurationNano = this.mAnimDurationNano;
        if (animDurationNano == 0) {
            return 100;
        }
        // Summed frame time over wall time, in percent. E.g. 45 frames of 8,333,333 ns in a 500 ms
        // animation gives 375,000,000 * 100 / 500,000,000 = 75. The result can exceed 100, and a 0
        // duration returns 100.
        return Math.round((((float) this.mFrameCallback.mTotalFrameDuration) * 100.0f) / ((float) animDurationNano));
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public float getVsyncTime() {
        // A fixed value passed to the reporter, whatever the actual frame interval is.
        return 8333.333f;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public boolean isCompleted() {
        return !this.mDetected;
    }

    @Override // com.evmerel.widget.common.util.detector.IBaseDetector
    public void reportDetectIfNeeded(boolean debugDetect) {
        long durationMicros = this.mAnimDurationNano / 1000;
        // Both bounds are compared in microseconds, so only animations from 200 ms up to, but not
        // including, 3 s are judged.
        if (durationMicros < ANIMATION_MIN_TIME || durationMicros >= ANIMATION_MAX_TIME) {
            return;
        }
        float vsyncTime = getVsyncTime();
        int frameRatio = getFrameRatio();
        StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("reportDetectIfNeeded animDurationNano:");
        newStringBuilder.append(this.mAnimDurationNano);
        newStringBuilder.append(",mTotalFrameDuration:");
        newStringBuilder.append(this.mFrameCallback.mTotalFrameDuration);
        newStringBuilder.append(",frameRatio:");
        newStringBuilder.append(frameRatio);
        newStringBuilder.append(",frames:");
        newStringBuilder.append(this.mFrameCallback.mFrames);
        newStringBuilder.append(",debugDetect:");
        newStringBuilder.append(debugDetect);
        VivoLog.d(TAG, newStringBuilder.toString());
        int min = Math.min(100, frameRatio);
        // Capped at 100 and required to be above 0, so a ratio of 0, as when every interval read
        // failed, is reported only with debugDetect; e.g. 75 is reported and 80 is not.
        if ((min > 0 && min < ANIMATION_FRAME_RATIO) || debugDetect) {
            DetectReporter.reportFrameDetect(min, vsyncTime);
        }
    }

    public void resetAnimType() {
        this.mDetectTag = "";
    }

    public void resetState(String str) {
        VivoLog.d(TAG, "resetState caller:" + str);
        resetStateInternal();
    }
}
