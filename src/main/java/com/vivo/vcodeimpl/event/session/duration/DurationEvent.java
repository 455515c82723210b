/*
 * Pairs a begin with the next end and logs the foreground span with idle time removed.
 */
package com.vivo.vcodeimpl.event.session.duration;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Measures how long the app is in the foreground, less its idle time.
 */
public final class DurationEvent {
    private static final String TAG = RuleUtil.genTag(DurationEvent.class);
    private static final DurationEvent INSTANCE = new DurationEvent();
    /**
     * 0 means no span is open.
     */
    private long beginTime;
    private long beginIdle;

    public static DurationEvent getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(long time, long idleTime) {
        beginTime = time;
        beginIdle = idleTime;
    }

    public synchronized void end(long time, long idleTime) {
        // An end with no open span logs nothing. For example, begin(1000, 200) then end(6000, 700)
        // logs 6000 − 1000 − (700 − 200) = 4500 ms and then closes the span.
        if (beginTime > 0) {
            LogUtil.d(TAG, "foreground " + (time - beginTime - (idleTime - beginIdle)) + " ms");
            beginTime = 0;
        }
    }
}
