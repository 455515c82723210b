package com.vivo.vcode;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;

/**
 * Static entry the app reports events through. Events are dropped until TrackerConfig.init has
 * built the tracker, and while tracking is switched off.
 */
public final class Tracker {
    private Tracker() {
    }

    public static void onTraceEvent(TraceEvent event) {
        TrackerImpl tracker = TrackerImpl.getInstance();
        if (tracker != null && TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            tracker.onTraceEvent(event);
        }
    }

    public static void onSingleEvent(SingleEvent event) {
        TrackerImpl tracker = TrackerImpl.getInstance();
        if (tracker != null && TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            tracker.onSingleEvent(event);
        }
    }
}
