/*
 * Holds the process-wide producer registry and the plumbing between apps. Consumers are registered
 * as content observers on other apps' notification URIs. View events go out as updates to the
 * producer app's provider. Fetch answers come back from LiveDataFetchRunnable through publish:
 * each one is inserted into this app's notification table, with the fetch id in the URI, once per
 * fetch.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Live data in this process: the producers registered by schema, and the consumers observing other
 * apps' providers. A fetch's answer is a row in this app's notification table, published with
 * arg_livedata_action and the fetch's id so that the consumer that asked hears it.
 */
public class LiveDataManager {
    private static final String TAG = "LiveDataManager";
    /**
     * Built eagerly, so getInstance and the static helpers always share one registry.
     */
    private static final LiveDataManager sInstance = new LiveDataManager();

    /** Fetches this app's provider has taken. */
    public static final AtomicLong fetchCounter = new AtomicLong();

    /**
     * Keyed by schema; registering a second producer for the same schema replaces the first.
     */
    private final Map<String, LiveDataProducer> producers = new ConcurrentHashMap<>();

    public static LiveDataManager getInstance() {
        return sInstance;
    }

    public void register(LiveDataProducer producer) {
        producers.put(producer.getSchema(), producer);
    }

    public void register(Context context, SchemaLiveDataConsumer consumer) {
        // notifyForDescendants is true, so changes on row URIs under notification/ reach the
        // consumer's onChange. Those URIs carry the row id and the query parameters it reads.
        context.getContentResolver().registerContentObserver(consumer.notificationUri, true, consumer);
    }

    public static LiveDataProducer getProducer(Context context, String schema) {
        // Null when no producer has registered this schema.
        return sInstance.producers.get(schema);
    }

    public static boolean dispatchViewEvent(Context context, String fromPkgName, String schema, int cmd,
                                            String event, ContentValues values) {
        LiveDataProducer producer = getProducer(context, schema);
        // Without a producer, the event is dropped and false tells the caller it went unhandled.
        if (producer == null) {
            VipcLogger.w(TAG, "dispatchViewEvent: no producer for " + schema);
            return false;
        }
        producer.onEvent(fromPkgName, cmd, event, values);
        return true;
    }

    /** A view event for the producer: its app's provider takes it as send_vipc_event. */
    public void sendEvent(Context context, String pageName, String moduleName, String viewName, String event,
                          ContentValues values) {
        Uri uri = Uri.parse("content://" + pageName + ".vipc/send_vipc_event").buildUpon()
                .appendQueryParameter("bizId", moduleName)
                .appendQueryParameter("cmd", "0")
                .appendQueryParameter("fromPkgName", context.getPackageName())
                .appendQueryParameter("event", event)
                .build();
        // The values are copied, so adding viewName leaves the caller's ContentValues unchanged.
        ContentValues eventValues = new ContentValues(values);
        eventValues.put("viewName", viewName);
        try {
            // Provider failures are only logged; the caller gets no result.
            context.getContentResolver().update(uri, eventValues, null, null);
        } catch (RuntimeException e) {
            VipcLogger.error(TAG, "sendEvent " + uri, e);
        }
    }

    void publish(Context context, LiveDataFetchRequest request, NuwaJsonContent content) {
        ContentValues values = new ContentValues();
        values.put("producer_pkg_name", context.getPackageName());
        values.put("module_path", request.schema);
        // reserved_int0 carries the command, which the consumer reads back as LiveData's cmd.
        values.put("reserved_int0", request.cmd);
        try {
            // Null content is stored as an empty string, which the consumer's load turns into code
            // -1.
            values.put("nuwa_json_content", content == null ? "" : content.toJsonObj().toString());
            // The fetchId parameter lets the consumer that asked route this row to its waiting
            // listener instead of to its change listeners.
            context.getContentResolver().insert(NotificationTable.getTableUri().buildUpon()
                    .appendQueryParameter("arg_livedata_action", "fetch")
                    .appendQueryParameter("fetchId", String.valueOf(request.fetchId)).build(), values);
        } catch (Exception e) {
            // Catches JSON and provider errors alike; the asking consumer then hears only its own
            // timeout.
            VipcLogger.error(TAG, "publish " + request, e);
        }
    }
}
