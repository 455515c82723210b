/*
 * Holder for one event that carries a file. The byte array and the params map are stored as
 * passed, without copies, so later changes made by the caller show through the getters.
 */
package com.vivo.vcode.bean;

import java.util.Map;

/**
 * An event that carries a file: its bytes are uploaded, then it is reported as a single event.
 */
public class DataEvent {
    private final String moduleId;
    private final String eventId;
    private final String fileName;
    private final byte[] data;
    private final Map<String, String> params;
    /**
     * Stamped from the wall clock when the object is constructed, not when the event is dispatched
     * or uploaded.
     */
    private final long startTime = System.currentTimeMillis();

    public DataEvent(String moduleId, String eventId, String fileName, byte[] data, Map<String, String> params) {
        this.moduleId = moduleId;
        this.eventId = eventId;
        this.fileName = fileName;
        this.data = data;
        this.params = params;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getStartTime() {
        return startTime;
    }
}
