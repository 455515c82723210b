/*
 * The consumer-side endpoint for one schema of one producer app. A fetch goes out as an update to
 * the producer's fetchlive_data URI under a fresh fetch id. Whichever comes first of the answer, a
 * refusal or the timeout then reaches that fetch's listener, exactly once. Rows the producer
 * publishes on its own arrive through onChange, which loads the row and hands it to the change
 * listeners and accepting adapters. onChange only fires after LiveDataManager.register has added
 * this object as an observer, and dispose undoes that.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.vipc.internal.log.VipcLogger;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.NuwaAdapter;
import com.vivo.vipc.producer.provider.VipcProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A consumer of one schema of one producer app. It observes the producer's notification table: a
 * row (module_path the schema, reserved_int0 the command, nuwa_json_content the card content, empty
 * when the producer had none) published with arg_livedata_action goes to the change listeners and the adapters that accept
 * its command, or, with a fetch id, to the fetch that asked for it.
 */
public class SchemaLiveDataConsumer extends ContentObserver {
    private static final String TAG = "SchemaLiveDataConsumer";
    /**
     * Starts at the clock value when the class loads; each fetch takes the next value.
     */
    private static final AtomicLong sNextFetchId = new AtomicLong(System.currentTimeMillis());

    /**
     * Guarded by locking the list itself, as dispose and adaptersFor do; code that adds adapters
     * needs the same lock.
     */
    public final List<NuwaAdapter> adapters = new ArrayList<>();
    /**
     * Copy-on-write, so onChange can iterate while listeners are added or removed.
     */
    private final List<LiveData.ChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Pending fetches by id. Whichever of answer, refusal or timeout removes an entry first is the
     * only one delivered.
     */
    private final Map<Long, LiveData.GetListener> fetches = new ConcurrentHashMap<>();
    private final String schema;
    private final Context context;
    private final String targetPkgName;
    /**
     * A main-thread handler for fetch timeouts; onChange also runs on the main thread through the
     * observer's own handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    final Uri notificationUri;

    public SchemaLiveDataConsumer(String schema, Context context, String targetPkgName) {
        super(new Handler(Looper.getMainLooper()));
        this.schema = schema;
        this.context = context;
        this.targetPkgName = targetPkgName;
        notificationUri = Uri.parse("content://" + targetPkgName + ".vipc/notification");
    }

    public void addChangeListener(LiveData.ChangedListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(LiveData.ChangedListener listener) {
        listeners.remove(listener);
    }

    public void dispose() {
        // Pending fetches are dropped, so their listeners never hear back; their timeouts still
        // fire but find nothing to deliver.
        context.getContentResolver().unregisterContentObserver(this);
        listeners.clear();
        fetches.clear();
        synchronized (adapters) {
            adapters.clear();
        }
    }

    /**
     * Asks the producer's provider; the listener hears the answer, or a failed LiveData (-1 when
     * the producer refused, -2 after the timeout).
     */
    public void fetchData(final int cmd, ContentValues params, long timeout, LiveData.GetListener listener) {
        // The same id goes into the URI and the pending map, which ties the producer's published
        // row back to this listener.
        final long fetchId = sNextFetchId.incrementAndGet();
        Uri uri = Uri.parse("content://" + targetPkgName + ".vipc/fetchlive_data").buildUpon()
                .appendQueryParameter("bizId", schema)
                .appendQueryParameter("cmd", String.valueOf(cmd))
                .appendQueryParameter("fromPkgName", context.getPackageName())
                .appendQueryParameter("fetchId", String.valueOf(fetchId))
                .build();
        // Stored before the request goes out, so an answer that arrives at once still finds its
        // listener. A null listener still sends the fetch.
        if (listener != null) {
            fetches.put(fetchId, listener);
        }
        int accepted = 0;
        try {
            // Null params become empty values; a provider exception leaves accepted at 0.
            accepted = context.getContentResolver().update(uri, params == null ? new ContentValues() : params, null, null);
        } catch (RuntimeException e) {
            VipcLogger.error(TAG, "fetchData " + uri, e);
        }
        // Any count other than FETCH_REQUEST_SUCCESS, including 0 after an exception, fails the
        // fetch at once with code -1 and posts no timeout.
        if (accepted != VipcProvider.FETCH_REQUEST_SUCCESS) {
            deliver(fetchId, new LiveData(targetPkgName, schema, cmd, -1, null));
            return;
        }
        // The posted timeout is never removed: if the answer came first, deliver finds no entry
        // and does nothing. A timeout of 0 gives -2 on the next main-loop turn unless the answer
        // is already in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(fetchId, new LiveData(targetPkgName, schema, cmd, -2, null));
            }
        }, timeout);
    }

    /** Fetches again and hands the answer to the adapters that accept the command. */
    public void updateCard(final int cmd, ContentValues extra) {
        // Waits 5000 ms. Adapters also receive failed LiveData (code -1 or -2) and can tell it
        // apart through isSuccess.
        fetchData(cmd, extra, 5000L, new LiveData.GetListener() {
            @Override
            public void onGet(LiveData liveData) {
                for (NuwaAdapter adapter : adaptersFor(cmd)) {
                    adapter.onChanged(cmd, liveData);
                }
            }
        });
    }

    private void deliver(long fetchId, LiveData liveData) {
        // remove makes delivery happen at most once per id, even when the answer, a refusal and
        // the timeout come from different threads.
        LiveData.GetListener listener = fetches.remove(fetchId);
        if (listener != null) {
            listener.onGet(liveData);
        }
    }

    private List<NuwaAdapter> adaptersFor(int cmd) {
        // Adapters are collected under the lock and called after it is released, so adapter
        // callbacks run without holding it.
        List<NuwaAdapter> accepting = new ArrayList<>();
        synchronized (adapters) {
            for (NuwaAdapter adapter : adapters) {
                if (adapter.accept(cmd)) {
                    accepting.add(adapter);
                }
            }
        }
        return accepting;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Skips null URIs, changes without arg_livedata_action and deletions, since a deleted row
        // cannot be loaded.
        if (uri == null || uri.getQueryParameter("arg_livedata_action") == null
                || "delete".equals(uri.getQueryParameter("arg_trigger_action"))) {
            return;
        }
        // The last path segment is the row id, which is queried back from the producer's provider.
        LiveData liveData = load(uri.getLastPathSegment());
        // Rows for the same producer's other schemas are ignored.
        if (liveData == null || !schema.equals(liveData.getSchema())) {
            return;
        }
        String fetchId = uri.getQueryParameter("fetchId");
        // A fetch answer goes only to its own fetch, not to listeners or adapters; if that fetch
        // already timed out or was refused, the answer is dropped.
        if (fetchId != null) {
            deliver(Long.parseLong(fetchId), liveData);
            return;
        }
        // Change listeners hear every command; adapters hear only the commands they accept.
        for (LiveData.ChangedListener listener : listeners) {
            listener.onChanged(liveData.getCmd(), liveData);
        }
        for (NuwaAdapter adapter : adaptersFor(liveData.getCmd())) {
            adapter.onChanged(liveData.getCmd(), liveData);
        }
    }

    private LiveData load(String id) {
        try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(notificationUri, id),
                new String[]{"producer_pkg_name", "module_path", "reserved_int0", "nuwa_json_content"},
                null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String content = cursor.getString(3);
            // The code is 0 when there is content and -1 when the content is null or empty.
            // Example: a row with reserved_int0 3 and empty content becomes cmd 3, code -1.
            return new LiveData(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                    content == null || content.isEmpty() ? -1 : 0, content);
        } catch (RuntimeException e) {
            // Query errors are logged and the change is skipped.
            VipcLogger.error(TAG, "load " + id, e);
            return null;
        }
    }
}
