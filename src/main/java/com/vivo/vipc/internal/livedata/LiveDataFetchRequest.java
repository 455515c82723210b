/*
 * Carries one producer-side fetch from the provider to LiveDataFetchRunnable, with a flag that
 * skips the work when cancelled before it starts.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;

/** A fetch that reached this app's VipcProvider from a consumer. */
public class LiveDataFetchRequest {
    public String schema;
    public long fetchId;
    public int cmd;
    public String fromPkgName;
    public ContentValues values;
    public long startTime;
    /**
     * Volatile because cancel() and the runnable's check can run on different threads.
     */
    volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public String toString() {
        return "LiveDataFetchRequest{schema=" + schema + ", fetchId=" + fetchId + ", cmd=" + cmd
                + ", fromPkgName=" + fromPkgName + ", values=" + values + "}";
    }
}
