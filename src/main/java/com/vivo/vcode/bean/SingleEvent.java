/*
 * An event whose start time and duration come from the caller, unlike TraceEvent, which stamps
 * itself. The app's params stay as passed, and pierce params live in a separate map that starts
 * empty and is filled through its getter.
 */
package com.vivo.vcode.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * An event with its own start time and duration. getAllParams adds the tracker's params to the
 * app's.
 */
public class SingleEvent {
    private final String moduleId;
    private final String eventId;
    private final long startTime;
    private final long duration;
    private final Map<String, String> params;
    private final Map<String, String> pierceParams = new HashMap<>();
    /**
     * False until setNeedSync2AIE is called.
     */
    private boolean needSync2AIE;

    public SingleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = params;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    /**
     * Builds a new map on every call. App params go in first (an empty map if params is null),
     * then pierce params, which overwrite equal keys. Last comes the sync flag as "true" or
     * "false", which wins over both. Neither stored map is changed.
     */
    public Map<String, String> getAllParams() {
        Map<String, String> all = params == null ? new HashMap<>() : new HashMap<>(params);
        all.putAll(pierceParams);
        all.put("__vcode_sync_aie", String.valueOf(needSync2AIE));
        return all;
    }

    public void setNeedSync2AIE(boolean needSync2AIE) {
        this.needSync2AIE = needSync2AIE;
    }
}
