/*
 * An event stamped with the wall-clock time when it is built. The app's params map is stored as
 * passed, while pierce params start as an empty mutable map that callers fill through its getter.
 */
package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An event with the app's params and the tracker's own pierce params, stamped when it is made.
 */
public class TraceEvent {
    private final String moduleId;
    private final String eventId;
    private final Map<String, String> params;
    private final Map<String, String> pierceParams = new HashMap<>();
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis.
     */
    private final long startTime = System.currentTimeMillis();

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.params = params;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public long getStartTime() {
        return startTime;
    }
}
