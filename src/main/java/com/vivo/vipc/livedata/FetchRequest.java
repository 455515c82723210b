/*
 * An immutable description of a consumer's fetch, set once in the constructor.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;

/** A consumer's fetch: schema, command, parameters and how long to wait (ms). */
public class FetchRequest {
    private final String schema;
    private final int cmd;
    private final ContentValues params;
    private final long fetchTimeout;

    public FetchRequest(String schema, int cmd, ContentValues params, long fetchTimeout) {
        this.schema = schema;
        this.cmd = cmd;
        this.params = params;
        this.fetchTimeout = fetchTimeout;
    }

    public String getSchema() {
        return schema;
    }

    public int getCmd() {
        return cmd;
    }

    /**
     * The name getParmas is used as it stands; it returns the params exactly as given, which may
     * be null.
     */
    public ContentValues getParmas() {
        return params;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }
}
