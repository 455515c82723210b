/*
 * Holds one cached file event in the form EventDatabase reads and writes. The params map goes to
 * the database as one serialised string.
 */
package com.vivo.vcodeimpl.db.file;

import com.vivo.vcodeimpl.db.entity.DbEntity;
import com.vivo.vcodeimpl.util.MapUtil;

import java.util.Map;

/**
 * A file event waiting for its upload: the file's path under the root, the uri the server gave
 * it, and how often its upload failed.
 */
public class CachedEvent extends DbEntity {
    private String moduleId;
    private String eventId;
    private String filePath;
    private long startTime;
    private String uri;
    /**
     * This is stored in retry_count and rewritten by updates, so a later query sees the count a
     * failed upload left.
     */
    private int retryCount;
    private Map<String, String> params;
    /**
     * The milliseconds after startTime before the event is due, following the rule DbEntity states
     * for timed rows.
     */
    private long delayTime;

    @Override
    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Package-private so that only EventDatabase sees the column form; a null map is stored as a
     * null column, not as an empty string.
     */
    String getParamsJson() {
        return params == null ? null : MapUtil.serialize(params);
    }

    /**
     * A null column gives a null map, so getParams returns null for rows that were stored without
     * params.
     */
    void setParamsJson(String json) {
        params = json == null ? null : MapUtil.parse(json);
    }
}
