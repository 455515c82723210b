package com.vivo.vcodeimpl;

import android.content.Context;

/**
 * The tracker's settings: the host context, whether tracking is on, and debug logging.
 */
public final class TrackerConfigImpl {
    private static final TrackerConfigImpl INSTANCE = new TrackerConfigImpl();
    private volatile Context context;
    private volatile boolean trackerEnabled = true;
    private volatile boolean debug;

    private TrackerConfigImpl() {
    }

    public static TrackerConfigImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    public void setTrackerEnabled(boolean enabled) {
        trackerEnabled = enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Activity durations are only measured when the host asks for it; this app does not. */
    public boolean isActivityDurationAutoStatEnabled() {
        return false;
    }
}
