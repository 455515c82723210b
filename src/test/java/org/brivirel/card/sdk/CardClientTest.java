/*
 * Tests the card SDK through QuickAppCard and CardClient against a package installed as the card
 * engine, together with its render service. The SDK keeps its init state, client state, thread,
 * service, loaders and status receiver in statics, so each test first resets them by reflection.
 * Tests cover making a card, preparing again right after release, an absent or too old engine, and
 * an engine removed before a request. They also cover a status broadcast that disables the SDK and
 * the debug service handing parameters to the host. Work runs on the SDK's task thread and the
 * main looper, so results are awaited by polling.
 */
package org.brivirel.card.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.healthcode.view.QuickAppCard;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.card.sdk.utils.CardUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CardClientTest {
    private static final String ADDRESS = "https://card.test/healthcode";
    /**
     * Synchronized because listener callbacks may come from the SDK's thread while the test thread
     * reads the list.
     */
    private final List<Object> heard = Collections.synchronizedList(new ArrayList<>());
    private final CardListener listener = new CardListener() {
        // Created cards and failure codes go into the same list, so a test can assert its single
        // outcome.
        @Override public void onCreated(Card card) { heard.add(card); }
        @Override public void onFailed(int code) { heard.add(code); }
        @Override public void onReloadStart() { }
        @Override public void onReloadEnd() { }
        @Override public boolean onUpdate() { return true; }
    };

    /** Installs the card engine stand-in: its package, at versionCode, with its render service. */
    public static void installEngine(int versionCode) {
        Context context = ApplicationProvider.getApplicationContext();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo engine = new PackageInfo();
        engine.packageName = CardConfig.getPlatform();
        engine.versionCode = versionCode;
        packageManager.installPackage(engine);
        // The render service gets an intent filter on its own class name, so an intent with that
        // action resolves to the engine's service.
        ComponentName render = new ComponentName(engine.packageName, "org.brivirel.render.jsruntime.multiprocess.CardV8Service");
        packageManager.addServiceIfNotPresent(render);
        packageManager.addIntentFilterForService(render, new IntentFilter(render.getClassName()));
    }

    /** Runs the main looper until the listener has heard something, for at most five seconds. */
    public static void await(List<?> heard) throws InterruptedException {
        // 500 rounds of 10 ms bound the wait at about five seconds; if nothing is heard, the test
        // fails on its own assertion.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The SDK keeps its state in statics, which outlive one test's app: start each test afresh. */
    @Before
    public void freshSdk() throws Exception {
        for (String name : new String[] {"sInitState", "sClientState"}) {
            Field field = CardClient.class.getDeclaredField(name);
            field.setAccessible(true);
            // The raw Class cast lets Enum.valueOf set each enum-typed state field to its NONE
            // constant without naming the enum types.
            field.set(null, Enum.valueOf((Class) field.getType(), "NONE"));
        }
        for (Field field : new Field[] {CardClient.class.getDeclaredField("sThread"),
                CardClient.class.getDeclaredField("sCardService"), StatusControl.class.getDeclaredField("statusReceiver")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // The support flag, class loader and service loader are cleared as well, so no test
        // inherits an engine found by an earlier one.
        StatusControl.isSupportCard = false;
        CardUtils.clearClassLoader();
        CardServiceLoader.clearsService();
    }

    @Test
    public void theCardHolderGetsACardWhoseViewShowsTheAddressAndWhoseTapAsksToEnlarge() throws Exception {
        // With version 10320186 cards are available, while the later check with 10320185 shows the
        // one below is refused.
        installEngine(10320186);
        assertTrue(QuickAppCard.isAvailable());
        QuickAppCard.prepare();
        QuickAppCard.getInstance().getQuickCard(ADDRESS, listener);
        await(heard);
        Card card = (Card) heard.get(0);
        // The card's view is a TextView showing the requested address.
        assertEquals(ADDRESS, ((TextView) card.getView()).getText().toString());
        List<Integer> messages = new ArrayList<>();
        card.setMessageCallback((type, text) -> messages.add(type));
        card.getView().performClick();
        // A tap sends exactly one message, of type 10000, to the message callback.
        assertEquals(Arrays.asList(10000), messages);
    }

    @Test
    public void aCardAskedForRightAfterTheReleaseIsStillMade() throws Exception {
        installEngine(10320186);
        QuickAppCard.prepare();
        // Calling prepare directly after release must not stop the next request from making a
        // card.
        QuickAppCard.release();
        QuickAppCard.prepare();
        QuickAppCard.getInstance().getQuickCard(ADDRESS, listener);
        await(heard);
        assertTrue(heard.get(0) instanceof Card);
    }

    @Test
    public void withoutTheEngineOrWithTooOldAnEngineCardsAreNotSupported() throws Exception {
        assertFalse(QuickAppCard.isAvailable());
        QuickAppCard.prepare();
        QuickAppCard.getInstance().getQuickCard(ADDRESS, listener);
        await(heard);
        // Without an engine, the listener hears the single failure code 0.
        assertEquals(Arrays.asList(0), heard);
        installEngine(10320185);
        assertFalse(QuickAppCard.isAvailable());
    }

    @Test
    public void whenTheEngineIsGoneByResumeTheListenerHearsTheFailure() throws Exception {
        installEngine(10320186);
        QuickAppCard.prepare();
        // Waits until the SDK's task thread has found the engine, so deleting the package
        // afterwards is caught when the card is requested, giving failure code 1.
        for (int i = 0; i < 500 && !QuickAppCard.getInstance().isSupport(); i++) {
            Thread.sleep(10); // the SDK's task thread finds the engine
        }
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).deletePackage(CardConfig.getPlatform());
        QuickAppCard.getInstance().getQuickCard(ADDRESS, listener);
        await(heard);
        assertEquals(Arrays.asList(1), heard);
    }

    @Test
    public void theStatusReceiverHearsTheEnginesSwitchNamedForThisApp() throws Exception {
        installEngine(10320186);
        QuickAppCard.prepare();
        List<String> status = new ArrayList<>();
        CardClient.getInstance().setEngineStatusListener(new EngineStatusListener() {
            @Override public void onEngineUpdated() { }
            @Override public void onSdkDisabled() { status.add("disabled"); }
            @Override public void onSdkEnabled() { status.add("enabled"); }
        });
        Application app = ApplicationProvider.getApplicationContext();
        // The action is a fixed prefix followed by this app's package name, so only the switch
        // addressed to this app matches.
        Intent off = new Intent("com.vivo.hybrid.cloudcontrol.change" + app.getPackageName()).putExtra("flag", "disabled");
        ShadowApplication.Wrapper statusReceiver = null;
        for (int i = 0; i < 500 && statusReceiver == null; i++) {
            Thread.sleep(10); // registered on the SDK's task thread
            for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                // Keeps the registered receiver whose filter has this action; the loop polls
                // because registration happens on the SDK's task thread.
                statusReceiver = registered.intentFilter.hasAction(off.getAction()) ? registered : statusReceiver;
            }
        }
        // Calling onReceive directly delivers the intent at once, without a broadcast queue.
        statusReceiver.broadcastReceiver.onReceive(app, off);
        assertEquals(Arrays.asList("disabled"), status);
        // The disabled flag both reaches the status listener and turns card support off.
        assertFalse(QuickAppCard.getInstance().isSupport());
    }

    @Test
    public void theDebugServiceHandsTheEnginesDebuggerToTheHost() throws Exception {
        installEngine(10320186);
        List<String> launched = new ArrayList<>();
        CardClient.getInstance().setCardDebugHost((context, params) -> launched.add(params));
        SdkCardDebugService service = Robolectric.buildService(SdkCardDebugService.class).create().get();
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("params", ADDRESS);
        message.setData(data);
        // The Messenger from onBind delivers the message whose params the service hands to the
        // debug host; idling the main looper lets the service handle it.
        new Messenger(service.onBind(new Intent())).send(message);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(ADDRESS), launched);
    }
}
