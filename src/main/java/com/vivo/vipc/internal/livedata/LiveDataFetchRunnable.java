/*
 * Runs one fetch on the producer side. Unless the request was cancelled first, it asks the
 * registered producer for content. It then hands the result to LiveDataManager.publish even when
 * that result is null, so the consumer gets an answer instead of waiting out its timeout.
 */
package com.vivo.vipc.internal.livedata;

import android.content.Context;

import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.producer.api.NuwaJsonContent;

/** Asks the producer for a fetch's content and publishes the answer. */
public class LiveDataFetchRunnable implements Runnable {
    private final LiveDataManager manager;
    private final LiveDataProducer producer;
    private final Context context;
    private final LiveDataFetchRequest request;

    public LiveDataFetchRunnable(LiveDataManager manager, LiveDataProducer producer, Context context,
                                 LiveDataFetchRequest request) {
        this.manager = manager;
        this.producer = producer;
        this.context = context;
        this.request = request;
    }

    @Override
    public void run() {
        // Cancellation is checked only here, before asking; a cancel that arrives during onFetch
        // still publishes.
        if (request.cancelled) {
            return;
        }
        NuwaJsonContent content = null;
        try {
            content = producer.onFetch(context, request.cmd, request.values);
        } catch (RuntimeException e) {
            VipcLogger.error("LiveDataFetchRunnable", "onFetch " + request, e);
        }
        // Null content is published as an empty string, which the consumer reads as code -1.
        manager.publish(context, request, content);
    }
}
