/*
 * Reaches the data bus provider through the ContentResolver, as another app would. It uses call()
 * to put and take on named storages, insert, query, update and delete on its tables, and a schema
 * upgrade. It also checks the SQLite storages directly. Finally it covers the live-data path:
 * notification inserts and updates carrying an update action reach a LiveDataConsumer and its
 * NuwaAdapter, and fetches are answered by a registered LiveDataProducer.
 */
package com.vivo.vipc.producer.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.databus.storage.SQLiteSdCardStorage;
import com.vivo.vipc.databus.storage.SQLiteStorage;
import com.vivo.vipc.internal.database.VipcDatabaseHelper;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataConsumer;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaAdapter;
import com.vivo.vipc.producer.api.NuwaJsonContent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The data bus provider as another app reaches it, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class VipcProviderTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final ContentResolver resolver = context.getContentResolver();
    private final Uri bus = Uri.parse("content://com.vivo.healthcode.vipc");

    /**
     * Builds the extras every bus call here carries: target authority, schema, key and data, where
     * a null data puts a null byte array.
     */
    private Bundle memory(String key, byte[] data) {
        Bundle extras = new Bundle();
        extras.putString("authority", "com.other.app.vipc");
        extras.putString("schema", "s");
        extras.putString("key", key);
        extras.putByteArray("data", data);
        return extras;
    }

    @Test
    public void aValuePutThroughTheBusIsTakenBack() {
        // A put answers with a boolean result; a take with the same authority, schema and key
        // returns the stored bytes.
        assertTrue(resolver.call(bus, "put", "memory", memory("k", new byte[]{1, 2})).getBoolean("result"));
        assertArrayEquals(new byte[]{1, 2}, resolver.call(bus, "take", "memory", memory("k", null)).getByteArray("data"));
    }

    @Test
    public void aPutWithoutDataLeavesTheStoreOpenToOtherCallers() throws Exception {
        // A put without data may throw across the provider; either outcome is accepted and only
        // the later take is checked.
        try {
            resolver.call(bus, "put", "memory", memory("k", null));
        } catch (RuntimeException refused) {
            // the store holds no value without data
        }
        // The take runs on its own thread with a five-second limit, so a store left blocked fails
        // the test instead of hanging it; with nothing stored, data is null.
        FutureTask<Bundle> take = new FutureTask<>(() -> resolver.call(bus, "take", "memory", memory("k", null)));
        new Thread(take).start();
        assertNull(take.get(5, TimeUnit.SECONDS).getByteArray("data"));
    }

    @Test
    public void anUnknownMethodOrStorageGivesAnErrorResult() {
        // An unknown method still returns a bundle, with result false and no data, while an
        // unknown storage name returns no bundle at all.
        Bundle unknownMethod = resolver.call(bus, "remove", "memory", memory("k", new byte[]{1}));
        assertFalse(unknownMethod.getBoolean("result", false));
        assertNull(unknownMethod.getByteArray("data"));
        assertNull(resolver.call(bus, "put", "nosuch", memory("k", new byte[]{1})));
    }

    @Test
    public void tableRowsAreInsertedQueriedUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("pkg_name", "com.other.app");
        values.put("module_path", "card/weather");
        // Inserting under the register path returns the new row's URI, which then addresses that
        // single row for update, query and delete.
        Uri row = resolver.insert(Uri.withAppendedPath(bus, "register"), values);
        assertNotNull(row);
        values.put("version_code", 7);
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor cursor = resolver.query(row, new String[]{"pkg_name", "version_code"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("com.other.app", cursor.getString(0));
            assertEquals(7, cursor.getInt(1));
        }
        assertEquals(1, resolver.delete(row, null, null));
        // After the delete, the query still returns a cursor, but with no rows.
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void theSqliteStoragesKeepEachKeyApart() {
        // Both storages must return a value only for the exact key written; a near key such as
        // key_ finds nothing.
        for (com.vivo.vipc.databus.storage.Storage storage
                : new com.vivo.vipc.databus.storage.Storage[]{SQLiteStorage.getInstance(), SQLiteSdCardStorage.getInstance()}) {
            assertTrue(storage.put("a.vipc", "s", "key1", new byte[]{9}));
            assertArrayEquals(new byte[]{9}, storage.take("a.vipc", "s", "key1"));
            assertNull(storage.take("a.vipc", "s", "key_"));
        }
    }

    @Test
    public void theSdCardStorageKeepsItsDatabaseInTheAppsOwnFiles() {
        // The database file lies two levels below a directory named files.
        java.io.File database = new java.io.File(SQLiteSdCardStorage.getInstance().getDatabaseName());
        assertEquals("files", database.getParentFile().getParentFile().getName());
    }

    @Test
    public void upgradeFromVersionOneKeepsTheData() {
        // A null path gives an in-memory database, given the version-one notification table and
        // one row.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, producer_pkg_name TEXT NOT NULL,"
                + " module_path TEXT NOT NULL, notification_id TEXT DEFAULT '')");
        db.execSQL("INSERT INTO notification (producer_pkg_name, module_path, notification_id) VALUES ('p', 'm', 'n1')");
        // Upgrading from 1 to 3 must keep the existing row and add the type column, reading 0, and
        // blob_data, left null.
        VipcDatabaseHelper.getInstance(context).onUpgrade(db, 1, 3);
        try (Cursor cursor = db.rawQuery("SELECT notification_id, type, blob_data FROM notification", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("n1", cursor.getString(0));
            assertEquals(0, cursor.getInt(1));
            assertTrue(cursor.isNull(2));
        }
    }

    @Test
    public void aLiveDataSubscriptionHearsAnUpdateAndItsAdapterShowsTheCard() throws Exception {
        List<LiveData> heard = new ArrayList<>();
        FrameLayout container = new FrameLayout(context);
        NuwaAdapter adapter = new NuwaAdapter(context, container);
        // The consumer listens on module weather for this package, and the adapter is bound with
        // 2, the value written to reserved_int0 in the rows below.
        LiveDataConsumer consumer = LiveDataConsumer.create(context, "com.vivo.healthcode");
        consumer.addChangeListener("weather", (cmd, data) -> heard.add(data));
        consumer.bindNuwaAdpater("weather", 2, adapter);

        ContentValues values = new ContentValues();
        values.put("producer_pkg_name", "com.vivo.healthcode");
        values.put("module_path", "weather");
        values.put("reserved_int0", 2);
        values.put("nuwa_json_content", NuwaJsonContent.newBuilder().setText("title", "Sunny").build().toJsonObj().toString());
        // The arg_livedata_action query parameter marks the insert and the update as live-data
        // updates; each is heard, giving two entries.
        Uri row = resolver.insert(Uri.parse("content://com.vivo.healthcode.vipc/notification?arg_livedata_action=update"), values);
        values.put("nuwa_json_content", NuwaJsonContent.newBuilder().setText("title", "Rain").setGone("hint").build().toJsonObj().toString());
        // clearQuery drops any query the returned row URI carries before the update action is
        // appended again.
        resolver.update(row.buildUpon().clearQuery().appendQueryParameter("arg_livedata_action", "update").build(), values, null, null);
        // Listeners and the adapter run on the main looper, so it is idled before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(2, heard.size());
        assertTrue(heard.get(1).isSuccess());
        // The adapter put the card into the container, and the second update's text Rain replaced
        // Sunny.
        assertEquals("Rain", ((TextView) container.getChildAt(0).findViewWithTag("title")).getText().toString());
        assertEquals(adapter.getNuwaView().getView(), container.getChildAt(0));
        consumer.dispose();
    }

    @Test
    public void aFetchIsAnsweredByTheRegisteredProducerWhichHearsTheCardsExposure() throws Exception {
        List<String> events = new ArrayList<>();
        LiveDataManager.getInstance().register(new LiveDataProducer("steps") {
            @Override
            public NuwaJsonContent onFetch(Context context, int cmd, ContentValues params) {
                // The reply joins the day parameter and the command, so day mon with command 4
                // gives mon:4.
                return NuwaJsonContent.newBuilder().setText("count", params.getAsString("day") + ":" + cmd).build();
            }

            @Override
            public void onEvent(String fromPkgName, int cmd, String event, ContentValues values) {
                events.add(fromPkgName + " " + event + " " + values.getAsBoolean("exposure"));
            }
        });
        LiveDataConsumer consumer = LiveDataConsumer.create(context, "com.vivo.healthcode");
        List<LiveData> got = new ArrayList<>();
        ContentValues params = new ContentValues();
        params.put("day", "mon");
        consumer.fetchData("steps", 4, params, got::add);
        // No producer is registered for nobody, so this fetch answers with code -1; the assertions
        // expect that answer first in the list.
        consumer.fetchData("nobody", 4, params, got::add);
        // Fetches answer asynchronously, so the loop waits up to 100 rounds of 20 ms for both
        // replies, idling the main looper each round.
        for (int i = 0; i < 100 && got.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(-1, got.get(0).getCode());
        // The producer's text value appears as the first entry of updateCommonValues in the
        // content JSON.
        JSONObject value = new JSONObject(got.get(1).getContent()).getJSONArray("updateCommonValues").getJSONObject(0);
        assertEquals("mon:4", value.getString("value"));
        // Building a card from the fetched data and reporting exposure sends an event back to the
        // producer with the consumer's package and the exposure flag.
        ConsumerManager.getInstance(null).createAndBindCard(context, null, got.get(1)).sendExposureStatus(true);
        assertEquals("[com.vivo.healthcode ___NUWA_VIEW_ON_EXPOSURE true]", events.toString());
        consumer.dispose();
    }
}
