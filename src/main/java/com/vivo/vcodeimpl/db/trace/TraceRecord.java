/*
 * Carries one row of a module's trace table. Params are set as maps, and prepare turns them into
 * the JSON strings that TraceDatabase writes. A record read back gets only those JSON strings
 * through setJson, together with the report module id of the table it came from. getModuleId,
 * getEventId and getDelayTime override DbEntity.
 */
package com.vivo.vcodeimpl.db.trace;

import com.vivo.vcodeimpl.db.entity.DbEntity;
import com.vivo.vcodeimpl.util.MapUtil;

import java.util.Map;

/**
 * A stored trace or single event (single events have a duration, trace events -1).
 */
public class TraceRecord extends DbEntity {
    private String moduleId;
    /**
     * Set on read to the module whose table the row came from; it is not a stored column.
     */
    private String reportModuleId;
    private String eventId;
    private long startTime;
    private long duration = -1;
    private Map<String, String> params;
    private Map<String, String> pierceParams;
    /**
     * Null until prepare or setJson runs; the getters then return "{}" instead of null.
     */
    private String paramsJson;
    private String pierceParamsJson;
    /**
     * Stored in the delay_time column.
     */
    private long delay;

    @Override
    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getReportModuleId() {
        return reportModuleId;
    }

    public void setReportModuleId(String reportModuleId) {
        this.reportModuleId = reportModuleId;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public String getParamsJson() {
        // Returning "{}" for null means an unprepared record is stored with an empty object rather
        // than SQL NULL.
        return paramsJson == null ? "{}" : paramsJson;
    }

    public String getPierceParamsJson() {
        return pierceParamsJson == null ? "{}" : pierceParamsJson;
    }

    /**
     * Package-private because only TraceDatabase's query path sets the raw JSON.
     */
    void setJson(String params, String pierceParams) {
        paramsJson = params;
        pierceParamsJson = pierceParams;
    }

    @Override
    public long getDelayTime() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public void prepare() {
        if (params != null) {
            paramsJson = MapUtil.serialize(params);
        }
        if (pierceParams != null) {
            pierceParamsJson = MapUtil.serialize(pierceParams);
        }
    }
}
