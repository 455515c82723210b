/*
 * Robolectric tests that drive the widget SDK against the launcher that LauncherStandIn installs
 * before every test. The returned EventProcess plays the launcher side: tests call its entry
 * points (startComponent, key, touch, widgetActive, colorChange, command, commandToWidget) and
 * read its calls log to see what the SDK asked in return. A Probe view placed in the hosted widget
 * records what those calls deliver. Most tests idle the main looper after a launcher call and
 * before asserting, and they share the LauncherManager singleton, whose connector, widget host and
 * pending tasks persist across the steps of a test.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.evmerel.launcher2.ComponentServer;
import com.evmerel.launcher2.LauncherStandIn;
import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import launcher.LauncherManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import widget.host.view.anim.AnimatedWidgetHostView;

@RunWith(RobolectricTestRunner.class)
public class LauncherSdkTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The SDK's process-wide manager; tests read its connector, widget host, pending tasks and
     * full-screen activity set directly.
     */
    private final LauncherManager manager = LauncherManager.getInstance();
    private ComponentServer.EventProcess launcher;

    /** A widget's root view as the launcher's host view sees it: it records what reaches it. */
    static final class Probe extends View implements IVivoWidgetBase {
        /**
         * Entries in arrival order: "key <code>", "touch", "<state> {<sorted bundle>}" and "id
         * <widgetId>".
         */
        final List<String> seen = new ArrayList<>();

        Probe(Context context) {
            super(context);
            // Without this, requestFocus in probe() would not take focus in touch mode, and key
            // events dispatched through the window would not land here.
            setFocusableInTouchMode(true);
        }

        @Override
        public String getWidgetDeepShortcutsData() {
            // This string is what the launcher's deepShortcuts query returns, wrapped in a
            // one-element list, when it asks about the SDK's widget 8.
            return "probe shortcuts";
        }

        @Override
        public void onWidgetColorChange(String colorJson, Bundle bundle) {
        }

        @Override
        public void onWidgetStateChange(int state, Bundle bundle) {
            // The bundle is copied into a TreeMap so keys print sorted, e.g. state 11 with motion
            // and direction becomes "11 {direction=1, motion=8}" whatever order the Bundle holds
            // them in.
            seen.add(state + " " + new java.util.TreeMap<>(keys(bundle)));
        }

        @Override
        public void updateWidgetId(int widgetId) {
            seen.add("id " + widgetId);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            seen.add("key " + event.getKeyCode());
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            seen.add("touch");
            return true;
        }

        /**
         * Flattens a Bundle into a plain map of key to value; a null bundle would throw here, so
         * callers pass a bundle.
         */
        private static Map<String, Object> keys(Bundle bundle) {
            Map<String, Object> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
            return map;
        }
    }

    @Before
    public void launcherIsThere() throws Exception {
        // Runs anything the application posted during startup before the launcher is put in place.
        ShadowLooper.idleMainLooper();
        launcher = LauncherStandIn.install();
    }

    /** The launcher starts the host for its widget 7, which this process doesn't know: the SDK binds its own id 8. */
    private VivoComponentActivity hostWidget() {
        // The widget host hands out id 8 while the launcher speaks of 7, so every later check can
        // tell the SDK's own id from the launcher's.
        shadowOf(manager.widgetHost).setAppWidgetIdToAllocate(8);
        // Arguments are the context, the launcher's widget id 7, the provider to show and request
        // number 100, which comes back in "checkComponentState request 100".
        launcher.startComponent(app, 7, LauncherStandIn.provider(), 100);
        // The launcher starts the SDK's activity; the test builds VivoComponentActivity from that
        // started intent and runs it through full setup.
        return Robolectric.buildActivity(VivoComponentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private Probe probe(VivoComponentActivity activity) {
        // The probe becomes the widget's root view inside the host view; initAnimViews is called
        // after adding it, then it takes focus.
        Probe probe = new Probe(activity);
        activity.widgetHostView.addView(probe);
        activity.widgetHostView.initAnimViews();
        probe.requestFocus();
        ShadowLooper.idleMainLooper();
        // Clearing after the idle drops whatever setup delivered, so a test sees only the events
        // it sends itself.
        probe.seen.clear();
        return probe;
    }

    @Test
    public void applicationBindsTheLauncherAtAttach() {
        // The SDK's application accessor and the manager's context are the same object as the
        // manifest application, and the widget host is already listening.
        assertSame(app, VivoWidgetApplication.getInstance());
        assertSame(app, manager.appContext);
        assertTrue(shadowOf(manager.widgetHost).isListening());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(manager.protocolConnector.connection));
        // The service start intent names this app's package, "com.vivo.healthcode", in its
        // "package" extra.
        Intent bind = shadowOf(app).getNextStartedService();
        assertTrue(app instanceof HealthCodeApplication);
        assertEquals("com.vivo.healthcode", bind.getStringExtra("package"));
    }

    @Test
    public void connectorRegistersItsCallbackAndReconnectsTenSecondsAfterTheLauncherDies() throws Exception {
        manager.protocolConnector.connect(app);
        ShadowLooper.idleMainLooper();
        // After binding, the callback the launcher holds is the connector's own.
        assertSame(manager.protocolConnector.callback, launcher.callback);
        launcher.die();
        // The launcher's death is delivered to every bound connection by calling
        // onServiceDisconnected directly.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(LauncherStandIn.SERVICE);
        }
        assertFalse(manager.isConnected());
        // A new launcher is ready at once, yet the reconnect waits: nothing after 9 seconds,
        // connected once the tenth second passes, and the callback then sits with the new
        // launcher.
        ComponentServer.EventProcess restarted = LauncherStandIn.install();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(manager.isConnected());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(manager.isConnected());
        assertSame(manager.protocolConnector.callback, restarted.callback);
    }

    @Test
    public void hostShownBeforeTheBindWaitsForItThenAsksTheLauncherAndShowsTheWidget() {
        shadowOf(manager.widgetHost).setAppWidgetIdToAllocate(8);
        launcher.startComponent(app, 7, LauncherStandIn.provider(), 100);
        // Only create and start run, so the activity is shown before the SDK has bound widget 8.
        ActivityController<VivoComponentActivity> controller = Robolectric.buildActivity(VivoComponentActivity.class,
                shadowOf(app).getNextStartedActivity()).create().start();
        VivoComponentActivity activity = controller.get();
        // One task waits in pendingTasks; the host view is not built and the launcher has heard
        // nothing yet.
        assertEquals(1, manager.pendingTasks.size());
        assertEquals(null, activity.widgetHostView);
        assertEquals(new ArrayList<>(), launcher.calls);
        ShadowLooper.idleMainLooper();
        // Once the bind completes, the SDK checks the request with the SDK's id 8, asks the
        // launcher to show the widget, then registers its callback, in that order.
        assertEquals(Arrays.asList("checkComponentState request 100 widget 8: true",
                "showWidget com.evmerel.widget.common.VivoComponentActivity widget 8 .provider.HealthCodeWidgetProvider",
                "registerCallback com.vivo.healthcode"), launcher.calls);
        AnimatedWidgetHostView host = activity.widgetHostView;
        // The host view is placed as the first child of root_layout and shows the requested
        // provider.
        assertSame(host, ((android.view.ViewGroup) activity.findViewById(R.id.root_layout)).getChildAt(0));
        assertEquals(LauncherStandIn.provider(), host.getAppWidgetInfo().provider);
        controller.stop().destroy();
        // Stopping and destroying the activity ends with a destroy call to the launcher.
        assertTrue(launcher.calls.get(launcher.calls.size() - 1).startsWith("destroy"));
    }

    @Test
    public void launcherCallbacksReachTheHostedWidget() throws Exception {
        VivoComponentActivity activity = hostWidget();
        ShadowLooper.idleMainLooper();
        Probe probe = probe(activity);
        ComponentName component = activity.getComponentName();
        // Callbacks address the SDK's id 8, not the launcher's 7; KEYCODE_ENTER reaches the probe
        // as "key 66".
        assertTrue(launcher.key(component, 8, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        launcher.touch(component, 8, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // This arrives as state 11 with motion=8 and direction=1, taken from the last two
        // arguments.
        launcher.widgetActive(new int[] {8}, false, 8, 1);
        Bundle extras = new Bundle();
        extras.putString("theme", "dark");
        // The colour for widget 8 is added under color_suggested next to the extras, giving state
        // 30 with color_suggested and theme.
        launcher.colorChange(new HashMap<>(Map.of(8, "#FF3366")), extras);
        Bundle frozen = new Bundle();
        frozen.putBoolean("frozen", true);
        // A frozen command is not passed to the probe; it sets the host view's frozen flag
        // instead.
        launcher.command(new int[] {8}, frozen);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // A configuration change to portrait becomes state 20 with multi_window=false and
        // screen_orientation=portrait.
        activity.onConfigurationChanged(portrait);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("key 66", "touch", "11 {direction=1, motion=8}",
                "30 {color_suggested=#FF3366, theme=dark}",
                "20 {multi_window=false, screen_orientation=portrait}"), probe.seen);
        assertTrue(activity.widgetHostView.frozen);
        assertEquals(Arrays.asList("probe shortcuts"), launcher.deepShortcuts(component, 8, LauncherStandIn.provider()));
    }

    @Test
    public void callbacksForAnotherWidgetAreIgnored() throws Exception {
        VivoComponentActivity activity = hostWidget();
        ShadowLooper.idleMainLooper();
        Probe probe = probe(activity);
        // Every call names widget 9, which this activity does not host, so the probe records
        // nothing and deepShortcuts returns null.
        launcher.key(activity.getComponentName(), 9, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        launcher.colorChange(new HashMap<>(Map.of(9, "#FF3366")), null);
        launcher.widgetActive(new int[] {9}, true, 4, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<>(), probe.seen);
        assertEquals(null, launcher.deepShortcuts(activity.getComponentName(), 9, LauncherStandIn.provider()));
    }

    @Test
    public void pictureInPictureRequestGoesToTheLauncherAndItsAnswerToTheCallback() throws Exception {
        VivoComponentActivity activity = hostWidget();
        ShadowLooper.idleMainLooper();
        List<String> answers = new ArrayList<>();
        // The callback sits on a singleton, so it is set back to null at the end to keep it out of
        // other tests.
        WidgetCmdHandle.getInstance().setCallback(new WidgetCmdHandle.Callback() {
            @Override
            public void onAllowEnterPip(boolean isAllow, int widgetId, Bundle extras) {
                answers.add(isAllow + " " + widgetId);
            }
        });
        Bundle extras = new Bundle();
        extras.putString("from", "widget");
        // The request goes to the launcher as command 32 with widget 8, the hosting activity's
        // class name and the given extras.
        WidgetCmdHandle.getInstance().requestAllowEnterPip(8, extras);
        assertEquals("command 32 widget 8 from com.evmerel.widget.common.VivoComponentActivity Bundle[{from=widget}]",
                launcher.calls.get(launcher.calls.size() - 1));
        Bundle answer = new Bundle();
        answer.putBoolean("pip", true);
        // The launcher answers with the same code 32 for widget 8; pip=true in the bundle reaches
        // the callback as allowed.
        launcher.commandToWidget(32, new int[] {8}, answer);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("true 8"), answers);
        WidgetCmdHandle.getInstance().setCallback(null);
    }

    @Test
    public void fullScreenActivityShowsTheRequestedLayoutAndTakesInjectedKeys() throws Exception {
        // The connector must be bound before the launcher can route keys to this activity.
        manager.protocolConnector.connect(app);
        ShadowLooper.idleMainLooper();
        // widgetId 5 is the id the launcher later uses to address this activity; resId picks the
        // layout inflated into childView.
        Intent intent = new Intent(app, FullScreenActivity.class).putExtra("widgetId", 5).putExtra("resId", R.layout.layout);
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        assertNotNull(activity.childView.findViewById(R.id.root_layout));
        assertTrue(manager.fullScreenActivities.contains(activity));
        List<Integer> keys = new ArrayList<>();
        activity.rootLayout.setFocusableInTouchMode(true);
        activity.rootLayout.requestFocus();
        // The listener returns keys.add(code), which is true, so the key counts as handled.
        activity.rootLayout.setOnKeyListener((view, code, event) -> keys.add(code));
        assertTrue(launcher.key(activity.getComponentName(), 5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A), keys);
    }
}
