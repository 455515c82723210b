package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.producer.api.NuwaJsonContent;

/**
 * The producer side of a schema, which the app using the bus writes and registers with
 * LiveDataManager: it answers consumers' fetches and hears their view events.
 */
public abstract class LiveDataProducer {
    private final String schema;

    protected LiveDataProducer(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    /** The card content for a consumer's fetch, or null when there is none. */
    public abstract NuwaJsonContent onFetch(Context context, int cmd, ContentValues params);

    /** A consumer's view event, such as an exposure. */
    public void onEvent(String fromPkgName, int cmd, String event, ContentValues values) {
    }
}
