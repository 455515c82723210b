/*
 * Tests AsyncCallImp against a ContentObserver that plays the serving app. The observer, notified
 * on the server URI, takes the request from the named storage by its keyword. It puts a reply
 * under the key reply in the same storage and notifies the client URI with the request's sign,
 * after which the reply reaches the Subscriber. A second test checks the error codes a subscriber
 * receives when there is no target, no storage or no answer.
 */
package com.vivo.vipc.databus.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.ParcelHelp;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An async call over the bus: the request goes out through a storage, the reply comes back on the client URI. */
@RunWith(RobolectricTestRunner.class)
public class AsyncCallImpTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Responses may arrive on another thread, so they go through a blocking queue the test polls
     * with a timeout; four slots cover the three replies of the error test.
     */
    private final BlockingQueue<Response> responses = new ArrayBlockingQueue<>(4);

    @Before
    public void createTheProviderAsTheProcessStartDoes() {
        // Acquiring a client makes Robolectric create the provider, as process start would, before
        // any call uses it.
        resolver.acquireContentProviderClient("com.vivo.healthcode.vipc").close();
    }

    /** The serving app: it reads the request and answers with its sender and payload. */
    private final ContentObserver server = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The storage name, keyword and sign all arrive as query parameters of the notified
            // URI.
            String storage = uri.getQueryParameter("storage");
            Param param = (Param) ParcelHelp.getParcelable(Param.class,
                    BusConfig.getStorage(storage).take(uri.getAuthority(), "echo", uri.getQueryParameter("keyword")));
            // The reply carries code 0, the caller's package from the request headers as its
            // message, and the request data unchanged, so the test can check all three.
            Response reply = new Response(0, param.getHeaders().get(Param.KEY_FROM_PKG), param.getData());
            BusConfig.getStorage(storage).put(uri.getAuthority(), "echo", "reply", ParcelHelp.parcelData(reply));
            // The sign from the request goes back unchanged on the client URI, along with the
            // storage and the reply's keyword.
            resolver.notifyChange(Uri.parse("content://" + uri.getAuthority() + "/data_bus_client/echo?schema=echo"
                    + "&action=RETURN_DATA&storage=" + storage + "&keyword=reply&sign=" + uri.getQueryParameter("sign")), null);
        }
    };

    @Test
    public void aCallGetsTheServersReply() throws Exception {
        resolver.registerContentObserver(Uri.parse("content://com.vivo.healthcode.vipc/data_bus_server/echo"), false, server);
        // The payload supplier gives a single byte, 5, which the echoed reply must return.
        new AsyncCallImp(new Request(1, "com.vivo.healthcode", "echo", "memory", () -> new byte[]{5}))
                .onSubscribe(new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        responses.add(response);
                    }
                });
        Response response = responses.poll(5, TimeUnit.SECONDS);
        assertNotNull(response);
        assertEquals(0, response.getCode());
        assertEquals("com.vivo.healthcode", response.getMessage());
        assertEquals(5, response.getData()[0]);
    }

    @Test
    public void errorsReachTheSubscriber() throws Exception {
        Subscriber subscriber = new Subscriber() {
            @Override
            public void onResponse(Response response) {
                responses.add(response);
            }
        };
        // An uninstalled target yields -1 and an unknown storage -7; a call on the silent schema,
        // which nothing answers, yields -6 after the 100 ms timeout.
        new AsyncCallImp(new Request(1, "com.absent.app", "echo", "memory", null)).onSubscribe(subscriber);
        assertEquals(-1, responses.poll(5, TimeUnit.SECONDS).getCode());
        new AsyncCallImp(new Request(1, "com.vivo.healthcode", "echo", "nosuch", null)).onSubscribe(subscriber);
        assertEquals(-7, responses.poll(5, TimeUnit.SECONDS).getCode());
        new AsyncCallTimeoutExt(new AsyncCallImp(new Request(1, "com.vivo.healthcode", "silent", "memory", null)))
                .onSubscribe(100, subscriber);
        assertEquals(-6, responses.poll(5, TimeUnit.SECONDS).getCode());
        // Each of the three calls delivered exactly one response; nothing else is queued.
        assertTrue(responses.isEmpty());
    }
}
