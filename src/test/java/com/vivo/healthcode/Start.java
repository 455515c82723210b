/*
 * Boots the app under Robolectric once per named entry, delivers that entry as the phone or a
 * calling app would, then prints every window tree and saves a PNG. The parameterized runner
 * builds one Start per row of ENTRIES, filtered by the entry system property. start() clears the
 * static singletons with freshProcess, runs the entry's method, then calls screens. Helpers such
 * as placeWidget and runServices act as the home screen and the service scheduler. Entries reuse
 * these helpers and each other; gate, for example, runs scanTap. LaunchServiceTest and ScreensTest
 * also call freshProcess and app from here.
 */
package com.vivo.healthcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.evmerel.launcher2.ComponentServer;
import com.evmerel.launcher2.LauncherStandIn;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.WidgetCmdHandle;
import com.evmerel.widget.common.util.VivoLog;
import com.vivo.healthcode.activity.AppActivity;
import com.vivo.healthcode.activity.MainActivity;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.provider.HealthCodeWidgetProvider;
import com.vivo.healthcode.service.HealthCodeService;
import com.vivo.healthcode.service.LaunchService;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.view.QuickAppCard;
import com.vivo.minscreen_sdk.CallbackRegistry;
import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.vipc.livedata.LiveDataConsumer;
import com.vivo.vipc.livedata.NuwaAdapter;
import com.vivo.vipc.producer.api.NuwaJsonContent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import launcher.LauncherManager;
import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.sdk.CardClientTest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start: `mvn -B -q test -Dtest=Start -Dentry=NAME` boots the app from its manifest
 * under Robolectric, delivers entry NAME as the phone or the calling app would, prints what is on
 * screen and writes target/screens/NAME.png. Without -Dentry every entry runs, each in a fresh app.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The shared signature lets each scenario be stored in ENTRIES as a method reference. Of the
     * entries shown, only gate passes the Start argument on, to scanTap.
     */
    interface Entry {
        void run(Start start) throws Exception;
    }

    /**
     * Each row is {name, scenario}. The name is the -Dentry value, the test's display name and the
     * screenshot file name, so names must stay unique and safe to use in a path. When no entry is
     * chosen, this order is the run order.
     */
    private static final Object[][] ENTRIES = {
        {"app", (Entry) Start::app},
        {"card", (Entry) Start::card},
        {"vipc", (Entry) Start::vipc},
        {"launcher", (Entry) Start::launcher},
        {"analytics", (Entry) Start::analytics},
        {"about", (Entry) Start::about},
        {"widgetroot", (Entry) Start::widgetRoot},
        {"toolbar", (Entry) Start::toolbar},
        {"grid", (Entry) Start::grid},
        {"window", (Entry) Start::window},
        {"window-scan", (Entry) Start::windowScan},
        {"location", (Entry) Start::location},
        {"widget", (Entry) Start::widget},
        {"healthcode-tap", (Entry) Start::healthcodeTap},
        {"scan-tap", (Entry) Start::scanTap},
        {"gate", (Entry) Start::gate},
        {"launchservice", (Entry) Start::launchService},
        {"receiver", (Entry) Start::receiver},
        {"privacy", (Entry) Start::privacy},
        {"main", (Entry) Start::main},
        {"appactivity", (Entry) Start::appActivity},
        {"minscreen", (Entry) Start::minscreen},
    };

    @Parameters(name = "{0}")
    public static Collection<Object[]> entries() {
        // An empty default keeps every row. A name that matches no row keeps none, so nothing
        // runs.
        String only = System.getProperty("entry", "");
        List<Object[]> list = new ArrayList<>();
        for (Object[] entry : ENTRIES) {
            if (only.isEmpty() || only.equals(entry[0])) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The analytics server (another machine) is up, with the module's config, before the app starts. */
    static com.vivo.vcode.server.AnalyticsServer analyticsServer;

    @BeforeClass
    public static void analyticsServerUp() throws Exception {
        // Only the copy of this class loaded by Robolectric's sandbox class loader starts the
        // server. Elsewhere analyticsServer stays null, which analyticsServerDown checks before
        // stopping.
        if (!(Start.class.getClassLoader() instanceof org.robolectric.internal.bytecode.SandboxClassLoader)) {
            return; // the suite runs this outside the sandbox too
        }
        // The port comes from the URI in the com.vivo.vcode_config_key system property. If that
        // property is unset, URI.create receives null and throws.
        analyticsServer = new com.vivo.vcode.server.AnalyticsServer(
                java.net.URI.create(System.getProperty("com.vivo.vcode_config_key")).getPort());
        // Registers the config under module id A673, the same id the analytics entry waits to sync
        // and counts stored rows for.
        analyticsServer.putConfig("A673", com.vivo.vcodeimpl.AnalyticsTest.CONFIG);
    }

    @AfterClass
    public static void analyticsServerDown() {
        if (analyticsServer != null) {
            analyticsServer.stop();
        }
    }

    private final String name;
    private final Entry entry;

    public Start(String name, Entry entry) {
        this.name = name;
        this.entry = entry;
    }

    /**
     * freshProcess runs before the entry, so singletons left by an earlier test in the same class
     * loader start empty. screens runs after the entry, so the picture shows what the entry left
     * behind.
     */
    @Test
    public void start() throws Exception {
        System.out.println("== entry " + name);
        freshProcess();
        entry.run(this);
        screens();
    }

    /**
     * The health-code window: a tab for each installed app; selecting each runs its strategy, and
     * its app coming to the front (as the process observer reports it) goes on with it.
     */
    static void window(Start start) throws Exception {
        // Both packages are installed and the config is published before window type 1 is shown,
        // so both are in place when the window opens.
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        ConfigManager manager = ConfigManager.getInstance();
        WindowFixture.show(1);
        WindowFixture.settle();
        Application app = ApplicationProvider.getApplicationContext();
        // Counts down from the tab count to 0. The first pass, with i equal to the count, selects
        // nothing and prints the tab the window opened on; each later pass selects tab i, going
        // last to first. With 3 tabs, i runs 3 (no select), 2, 1, 0.
        for (int i = manager.tabLayout.getTabCount(); i >= 0; i--) {
            if (i < manager.tabLayout.getTabCount()) {
                manager.tabLayout.getTabAt(i).select();
            }
            // For tab ids below 3, a package is reported to the process observer as now in the
            // foreground, so the tab's strategy can go on. Id 1 reports com.tencent.mm; any other
            // id below 3 reports the second package.
            if (manager.tabId < 3) {
                com.vivo.healthcode.util.ProcessObserverUtils.getInstance().notifyListeners(
                        manager.tabId == 1 ? "com.tencent.mm" : "com.eg.android.AlipayGphone", true);
            }
            WindowFixture.settle();
            System.out.println("tab " + manager.tabId + " selected; hint: " + manager.hintText.getText());
            // Draining the started services and activities means each pass prints only what its
            // own tab sent.
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("  sent: " + sent + " " + sent.getExtras());
            }
            for (Intent sent; (sent = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + sent);
            }
        }
    }

    /** The scan window: the WeChat and Alipay tabs only, titled for the stored tab. */
    static void windowScan(Start start) {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        // Window type 2 is shown with no config published and no tab selected. What it draws is
        // left for screens() to print and picture.
        WindowFixture.show(2);
        WindowFixture.settle();
    }

    /** The located city selects its tab: location -> area server -> city config -> tab. */
    static void location(Start start) throws Exception {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        // The area lookup is pointed at a local server through the healthcode.area.host property,
        // which is set before the window is shown.
        lbs.AreaServer server = new lbs.AreaServer();
        System.setProperty("healthcode.area.host", server.url());
        LocationManager lm = WindowFixture.allowLocation();
        ConfigManager manager = ConfigManager.getInstance();
        WindowFixture.show(1);
        // The tab is printed before any location arrives, for comparison with the tab chosen
        // afterwards.
        System.out.println("before the fix: tab " + manager.tabId);
        Location beijing = new Location("network");
        beijing.setLatitude(39.9);
        beijing.setLongitude(116.4);
        WindowFixture.settle();
        // settle runs first; the simulated location then goes to the LocationManager that
        // allowLocation returned.
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(beijing);
        // waitFor polls until the manager holds the expected city name and tab id 2. The
        // coordinates 39.9, 116.4 are the ones expected to resolve to that city.
        WindowFixture.waitFor(() -> "北京市".equals(manager.city) && manager.tabId == 2);
        System.out.println("located city " + manager.city + ": tab " + manager.tabId);
        // Stops the local area server before the entry ends.
        server.stop();
    }

    /** The phone creates the application from the manifest; its accessors give it to every caller. */
    static void app(Start start) {
        // The assignment throws ClassCastException unless the manifest names HealthCodeApplication
        // as the application class.
        HealthCodeApplication app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName() + " package " + app.getPackageName());
        // Prints true only if all five static accessors return this same instance, compared with
        // ==.
        System.out.println("getAppContext/getContext/getInstance/getAppInstance/getApplication give it: "
                + Arrays.asList(HealthCodeApplication.getAppContext(), HealthCodeApplication.getContext(),
                        HealthCodeApplication.getInstance(), HealthCodeApplication.getAppInstance(),
                        HealthCodeApplication.getApplication())
                        .stream().allMatch(c -> c == app));
        System.out.println("health code enabled: " + HealthCodeApplication.isEnabled());
    }

    /** The card holder asks the card SDK for a card from an address: with no card engine, then with its stand-in. */
    static void card(Start start) throws Exception {
        // The list is synchronized so the listener's callbacks and the thread that waits on the
        // list can share it.
        List<Object> heard = Collections.synchronizedList(new ArrayList<>());
        CardListener listener = new CardListener() {
            @Override public void onCreated(Card card) { heard.add(card); }
            @Override public void onFailed(int code) { heard.add("onFailed(" + code + ")"); }
            @Override public void onReloadStart() { }
            @Override public void onReloadEnd() { }
            @Override public boolean onUpdate() { return true; }
        };
        // Two passes, first without and then with the engine. The engine stays installed once
        // added, so the false pass has to come first.
        for (boolean engine : new boolean[] {false, true}) {
            if (engine) {
                CardClientTest.installEngine(10320186);
            }
            System.out.println("card engine installed: " + engine + ", QuickAppCard.isAvailable: " + QuickAppCard.isAvailable());
            QuickAppCard.prepare();
            // Clearing before each request makes index 0 this pass's first callback.
            heard.clear();
            QuickAppCard.getInstance().getQuickCard("https://card.example/healthcode", listener);
            CardClientTest.await(heard);
            // A failure string ends the pass. Only a Card goes on to have its view dumped, its
            // message callback set and its view tapped.
            if (!(heard.get(0) instanceof Card)) {
                System.out.println("listener: " + heard.get(0));
                continue;
            }
            Card card = (Card) heard.get(0);
            System.out.println("listener: onCreated(" + card.getClass().getSimpleName() + "), its view:");
            dump(card.getView(), "  ");
            card.setMessageCallback((code, text) -> System.out.println("message callback: onMessage(" + code + ", " + text + ")"));
            System.out.println("tap on the card's view:");
            card.getView().performClick();
        }
    }

    /**
     * Another app calls the data bus provider through the ContentResolver: a value put and taken back,
     * a register row inserted and queried, and a live-data subscription that hears a producer's update.
     */
    static void vipc(Start start) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        // Every call goes through the ContentResolver to this authority, the same path another
        // app's calls would take.
        Uri bus = Uri.parse("content://com.vivo.healthcode.vipc");
        Bundle value = new Bundle();
        value.putString("authority", "com.other.app.vipc");
        value.putString("schema", "greeting");
        value.putString("key", "hello");
        value.putByteArray("data", "hello from another app".getBytes());
        System.out.println("call put/memory: result " + resolver.call(bus, "put", "memory", value).getBoolean("result"));
        // The take call reuses the same bundle with data removed, so authority, schema and key
        // alone identify the value stored by put.
        value.remove("data");
        System.out.println("call take/memory: \"" + new String(resolver.call(bus, "take", "memory", value).getByteArray("data")) + '"');
        ContentValues row = new ContentValues();
        row.put("pkg_name", "com.other.app");
        row.put("module_path", "card/weather");
        // insert returns the new row's Uri, and the query reads that row back by its own id.
        Uri inserted = resolver.insert(Uri.withAppendedPath(bus, "register"), row);
        try (Cursor cursor = resolver.query(inserted, new String[]{"_id", "pkg_name", "module_path"}, null, null, null)) {
            cursor.moveToFirst();
            System.out.println("insert " + inserted + ", query: _id " + cursor.getLong(0) + ", " + cursor.getString(1)
                    + ", " + cursor.getString(2));
        }
        FrameLayout card = new FrameLayout(context);
        // The consumer listens on module path weather for producer com.vivo.healthcode. The update
        // insert below names the same producer and module path.
        LiveDataConsumer consumer = LiveDataConsumer.create(context, "com.vivo.healthcode");
        consumer.addChangeListener("weather", (cmd, data) -> System.out.println("live data heard: cmd " + cmd + " " + data.getContent()));
        consumer.bindNuwaAdpater("weather", 1, new NuwaAdapter(context, card));
        ContentValues update = new ContentValues();
        update.put("producer_pkg_name", "com.vivo.healthcode");
        update.put("module_path", "weather");
        // reserved_int0 and the number passed to bindNuwaAdpater are both 1.
        update.put("reserved_int0", 1);
        update.put("nuwa_json_content", NuwaJsonContent.newBuilder().setText("city", "Hangzhou").setText("sky", "Sunny 24°C")
                .build().toJsonObj().toString());
        resolver.insert(Uri.parse(bus + "/notification?arg_livedata_action=update"), update);
        // Idling lets the change listener and the adapter run before the card is dumped.
        ShadowLooper.idleMainLooper();
        System.out.println("card the NuwaAdapter bound:");
        dump(card, "  ");
    }

    /**
     * The launcher (stand-in) hosts the app's widget full screen: the bind, the lifecycle it hears,
     * its callbacks as the activity handles them (the SDK's log), a PiP command back, and the
     * reconnect after the launcher dies.
     */
    static void launcher(Start start) throws Exception {
        HealthCodeApplication app = ApplicationProvider.getApplicationContext();
        // With debug on, the SDK's log lines reach ShadowLog, where log() prints those with
        // SDK_TAGS.
        VivoLog.setDebugOn(true);
        ShadowLooper.idleMainLooper();
        log("the application bound at attach, before the launcher was there (Robolectric answers with no binder)");
        ComponentServer.EventProcess launcher = LauncherStandIn.install();
        ComponentName provider = LauncherStandIn.provider();
        // The widget host will hand out id 8 on its next allocation. The id actually used is read
        // back from activity.widgetId rather than assumed.
        shadowOf(LauncherManager.getInstance().widgetHost).setAppWidgetIdToAllocate(8);
        // Robolectric does not launch started activities itself. The intent that startComponent
        // caused is taken from the shadow and used to build VivoComponentActivity.
        launcher.startComponent(app, 7, provider, 100);
        ActivityController<VivoComponentActivity> controller = Robolectric.buildActivity(
                VivoComponentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        VivoComponentActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        int id = activity.widgetId;
        // The update broadcast names the provider by component and carries the activity's widget
        // id. runServices then runs whatever services the broadcast started.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        ShadowLooper.idleMainLooper();
        runServices();
        // Reads the provider's last RemoteViews by reflection from the private widgetInfos map of
        // the shadow AppWidgetManager. The value is null when the provider set no views; only
        // non-null views are applied to the host view.
        Object widget = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(widget, "lastRemoteViews");
        if (views != null) {
            activity.widgetHostView.updateAppWidget(views);
        }
        log("launcher heard: " + launcher.calls + "; provider's widget views " + views);
        ComponentName host = activity.getComponentName();
        // Each launcher call below reaches the activity through the SDK; the following log()
        // prints how the activity handled them.
        launcher.touch(host, id, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        launcher.key(host, id, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.widgetActive(new int[] {id}, true, 4, 1);
        launcher.colorChange(new HashMap<>(Map.of(id, "#FF3366")), new Bundle());
        List<String> shortcuts = launcher.deepShortcuts(host, id, provider);
        launcher.extraData(new Bundle());
        Bundle frozen = new Bundle();
        frozen.putBoolean("frozen", false);
        launcher.command(new int[] {id}, frozen);
        log("launcher callbacks, as the activity handled them (deep shortcuts " + shortcuts + "):");
        // The callback is set before requestExpandPip and before the launcher's expand command, so
        // the reply has somewhere to print.
        WidgetCmdHandle.getInstance().setCallback(new WidgetCmdHandle.Callback() {
            @Override
            public void onExpandPip(boolean result, int widgetId, Bundle extras) {
                System.out.println("WidgetCmdHandle callback: onExpandPip " + result + " widget " + widgetId);
            }
        });
        WidgetCmdHandle.getInstance().requestExpandPip(id, new Bundle());
        Bundle expand = new Bundle();
        expand.putBoolean("expand_pip", true);
        launcher.commandToWidget(34, new int[] {id}, expand);
        controller.pause().stop();
        // Pausing and stopping is expected to send the launcher lifecycle calls, and the last
        // three recorded calls are printed. subList throws if fewer than three were recorded.
        log("launcher heard: " + launcher.calls.subList(launcher.calls.size() - 3, launcher.calls.size()));
        launcher.die();
        // Copying into a LinkedHashSet first keeps the loop valid if onServiceDisconnected changes
        // the bound set. Each connection is told once, in bound order.
        for (ServiceConnection connection : new LinkedHashSet<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(LauncherStandIn.SERVICE);
        }
        log("launcher died; connected " + LauncherManager.getInstance().isConnected());
        ComponentServer.EventProcess restarted = LauncherStandIn.install();
        // The new launcher is installed first. Ten seconds of main-looper time then let any
        // delayed reconnect run before the activity restarts.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        controller.restart().resume();
        log("10 s later: connected " + LauncherManager.getInstance().isConnected() + "; restarted launcher heard " + restarted.calls);
    }

    /**
     * log() prints only lines with these tags; all other lines are dropped when it clears the log.
     */
    static final Set<String> SDK_TAGS = Set.of("VivoComponentActivity", "ProtocolConnectorImpl", "EventDispatcherImpl",
            "IWidgetActiveImpl", "VivoAppWidgetHostView");

    /** Prints the line, then what the SDK logged since the last call. */
    static void log(String line) {
        System.out.println(line);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (SDK_TAGS.contains(item.tag)) {
                // The package name and its trailing underscore are cut from each message, so lines
                // stay short and do not depend on the package.
                System.out.println("  log " + item.tag + ": " + item.msg.replace(HealthCodeApplication.getContext().getPackageName() + "_", ""));
            }
        }
        // Clearing makes the next call print only what was logged after this one.
        ShadowLog.clear();
    }

    /**
     * The window reports its close-button click and the widget its icon click. The tracker has the
     * served config, so the first is immediate and the second waits for the module's report timer.
     * The stand-in gets each when due and the store ends empty.
     */
    static void analytics(Start start) throws Exception {
        com.vivo.vcodeimpl.config.ConfigManager config = com.vivo.vcodeimpl.config.ConfigManager.getInstance();
        // Polls up to 100 times at 50 ms, about five seconds, for module A673's config to sync. If
        // it never syncs, the entry goes on and prints false.
        for (int i = 0; i < 100 && !config.isConfigSynced("A673"); i++) {
            Thread.sleep(50);
        }
        System.out.println("tracker started: " + (com.vivo.vcodeimpl.TrackerImpl.getInstance() != null)
                + ", module config synced: " + config.isConfigSynced("A673"));
        com.vivo.vcodeimpl.db.trace.TraceDatabase store = com.vivo.vcodeimpl.db.trace.TraceDatabase.getInstance();
        // For each event, polls up to 40 times at 50 ms, about two seconds, for the upload count
        // to pass its value from before the commit. An event that waits for the timer simply runs
        // out the polls and prints an unchanged count.
        for (String eventId : new String[] {"A673|10008", "A673|10001"}) {
            int before = analyticsServer.getUploads().size();
            com.vivo.healthcode.analytics.VcodeReportUtils.traceEventCommit(eventId,
                    new com.vivo.healthcode.analytics.VcodeReportParams.Builder().addParams("btn_click", "3").build());
            for (int i = 0; i < 40 && analyticsServer.getUploads().size() == before; i++) {
                Thread.sleep(50);
            }
            System.out.println("committed " + eventId + ": rows stored " + store.getCurCount("A673")
                    + ", uploads received " + analyticsServer.getUploads().size());
        }
        // Finds the live HandlerThread named vcode-report and advances its looper by 30 minutes,
        // so its timed work runs at once. If no such thread is alive, nothing is advanced.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && t.getName().equals("vcode-report") && t.isAlive()) {
                org.robolectric.Shadows.shadowOf(((android.os.HandlerThread) t).getLooper()).idleFor(java.time.Duration.ofMinutes(30));
            }
        }
        System.out.println("report timer fired: rows stored " + store.getCurCount("A673")
                + ", uploads received " + analyticsServer.getUploads().size());
    }

    /** The launcher starts About from the widget's deep shortcut (component + action); then its back button. */
    static void about(Start start) {
        // The intent carries both the component and the action, as a launcher's deep shortcut
        // would.
        android.content.Intent shortcut = new android.content.Intent("com.vivo.healthcode.action.about")
                .setClassName("com.vivo.healthcode", "com.vivo.healthcode.activity.AboutActivity");
        com.vivo.healthcode.activity.AboutActivity about = org.robolectric.Robolectric
                .buildActivity(com.vivo.healthcode.activity.AboutActivity.class, shortcut).setup().get();
        System.out.println("title: " + about.toolbar.getTitleTextView().getText() + ", version: " + about.versionText.getText());
        // The link's target is read from the next started activity; null means the click started
        // nothing.
        about.linkText.performClick();
        System.out.println("status link opens: " + org.robolectric.Shadows.shadowOf(about).getNextStartedActivity());
        // The navigation button is expected to finish the activity, which isFinishing then
        // reports.
        about.toolbar.getNavButtonView().performClick();
        System.out.println("back pressed, finishing: " + about.isFinishing());
    }

    /** About's toolbar in edit mode: title and buttons, their taps, a theme colour change, the image/text transition. */
    static void toolbar(Start start) {
        com.vivo.healthcode.activity.AboutActivity about = Robolectric.buildActivity(com.vivo.healthcode.activity.AboutActivity.class).setup().get();
        about.toolbar.followSystemColor = true;
        about.toolbar.setEditMode(true);
        com.torviria.widget.toolbar.VEditLayout edit = about.toolbar.getEditLayout();
        edit.setCenterTitleText("2 selected");
        edit.setLeftButtonText("Cancel");
        edit.setRightButtonText("Done");
        edit.setLeftButtonClickListener(v -> System.out.println("left button tapped"));
        edit.setRightButtonClickListener(v -> System.out.println("right button tapped"));
        // Idling lets the edit layout measure and lay out, so the button bounds printed below are
        // real.
        ShadowLooper.idleMainLooper();
        edit.getLeftButton().performClick();
        edit.getRightButton().performClick();
        System.out.println("title '" + edit.getCenterTitleViewText() + "' ellipsize " + edit.getCenterTitle().getEllipsize() + ", bold (text weight 75) " + edit.getCenterTitle().getTypeface().isBold()
                + ", left " + edit.getLeftButton().getLeft() + ".." + edit.getLeftButton().getRight()
                + ", right " + edit.getRightButton().getLeft() + ".." + edit.getRightButton().getRight() + " of " + edit.getWidth());
        org.robolectric.shadows.ShadowSystemProperties.override("ro.vivo.rom.version", "13.5"); // a ROM with theme colours
        reflect.w_2.sRomVersion = reflect.w_2.sMergedRomVersion = -1f;
        com.vivo.framework.themeicon.ThemeIconManager.getInstance().setSystemColors(1, new int[15], 0xFF2E7D32, 0xFF1565C0);
        edit.setRightButtonViewUIMode(2);
        // The colours are set only around the mode-2 switch and cleared right after it, so the
        // later steps see no theme colours.
        com.vivo.framework.themeicon.ThemeIconManager.getInstance().setSystemColors(0, null, -1, -1);
        reflect.w_2.sRomVersion = reflect.w_2.sMergedRomVersion = -1f;
        System.out.println("theme colour: right button mode 2, text colour " + Integer.toHexString(edit.getRightButton().getCurrentTextColor())
                + ", background " + edit.getRightButton().getBackground());
        com.torviria.widget.toolbar.VEditLayoutButton right = (com.torviria.widget.toolbar.VEditLayoutButton) edit.getRightButton();
        right.setImageDrawableByAnim(new android.graphics.drawable.ColorDrawable(0xFF1565C0));
        // Each animated change is followed by 600 ms of main-looper time, so the transition ends
        // before text and image are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        System.out.println("after the show transition: text '" + right.getText() + "', image " + right.getImageDrawable());
        right.setTextByAnim("Done");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        System.out.println("after the hide transition: text '" + right.getText() + "', image " + right.getImageDrawable());
    }

    /** The four grid layouts, built as inflation builds them, with the grid indent on (the last in card style). */
    static void grid(Start start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set, so each layout starts as if inflated from XML that gives no
        // attributes.
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet().build();
        android.widget.LinearLayout column = new android.widget.LinearLayout(host);
        column.setOrientation(android.widget.LinearLayout.VERTICAL);
        android.view.ViewGroup[] grids = {new com.torviria.widget.responsive.VGridFrameLayout(host, attrs),
            new com.torviria.widget.responsive.VGridLinearLayout(host, attrs), new com.torviria.widget.responsive.VGridRelativeLayout(host, attrs),
            new com.torviria.widget.responsive.VGridConstraintLayout(host, attrs)};
        for (android.view.ViewGroup grid : grids) {
            TextView child = new TextView(host);
            child.setText(grid.getClass().getSimpleName());
            child.setBackgroundColor(0xFFBBDEFB);
            grid.addView(child);
            ((app.grid.GridContainer) grid).setGridIndent(true);
            column.addView(grid);
        }
        ((app.grid.GridContainer) grids[3]).setCardStyle(true);
        host.setContentView(column);
        ShadowLooper.idleMainLooper();
        for (android.view.ViewGroup grid : grids) {
            // Each child's left and right edges are printed against the grid's width, which shows
            // the indent that was applied.
            System.out.println(grid.getClass().getSimpleName() + ": indent " + ((app.grid.GridContainer) grid).getGridIndent()
                    + ", child at " + grid.getChildAt(0).getLeft() + ".." + grid.getChildAt(0).getRight() + " of " + grid.getWidth()
                    + ", state " + ((app.grid.GridContainer) grid).getResponsiveState());
        }
    }

    /** The launcher inflates the widget root; its deep shortcut, both scan buttons (WeChat installed, Alipay not), a theme colour change. */
    static void widgetRoot(Start start) {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // Only com.tencent.mm is installed, so the two clicks cover one installed and one missing
        // package.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(host.getPackageManager()).installPackage(wechat);
        com.vivo.healthcode.view.WidgetRoot root = (com.vivo.healthcode.view.WidgetRoot)
                android.view.LayoutInflater.from(host).inflate(R.layout.widget_healthcode, null);
        host.setContentView(root);
        System.out.println("deep shortcut data: " + root.getWidgetDeepShortcutsData());
        // A click that shows no toast still prints the latest toast, which may be an earlier one
        // or null.
        for (int id : new int[] {R.id.wechat_scan_border, R.id.alipay_container}) {
            com.vivo.healthcode.Utils.CommonUtils.lastClickTime = 0; // the user's taps are seconds apart
            root.findViewById(id).performClick();
            System.out.println("click " + host.getResources().getResourceEntryName(id) + ": started "
                    + org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()
                    + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // Sets new icon colours, then idles the main looper so any posted work runs before the
        // tint is read.
        com.vivo.framework.themeicon.ThemeIconManager.getInstance().setIconColors(1, 0xFF2E7D32, 0xFF1565C0, 0xFFFFF8E1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("theme colour change: background tint " + ((android.widget.ImageView) root.findViewById(R.id.background)).getImageTintList()
                + ", night mode " + com.vivo.healthcode.Utils.CommonUtils.getNightMode(host));
        // +night adds the night qualifier. The new configuration is handed to the root directly,
        // since no activity is recreated here.
        org.robolectric.RuntimeEnvironment.setQualifiers("+night");
        root.dispatchConfigurationChanged(host.getResources().getConfiguration());
        System.out.println("night mode on: uiMode night bits " + com.vivo.healthcode.Utils.CommonUtils.getNightMode(host));
    }

    /** The launcher puts the widget on the home screen and asks for its first update. */
    static void widget(Start start) {
        // placeWidget returns the view the shadow AppWidgetManager holds for the widget id. The
        // printout shows whether each button has a click listener.
        View widget = placeWidget();
        System.out.println("widget buttons: health code " + widget.findViewById(R.id.iv_health_code).hasOnClickListeners()
                + ", scan " + widget.findViewById(R.id.iv_scan).hasOnClickListeners());
        // The widget view is placed in a fresh activity so screens() finds a window to draw.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the widget's health-code button: the service shows its overlay. */
    static void healthcodeTap(Start start) {
        // The click only queues a service start; runServices then runs it.
        placeWidget().findViewById(R.id.iv_health_code).performClick();
        runServices();
    }

    /** The user taps the widget's scan button (WeChat installed, first run): the gate asks for consent. */
    static void scanTap(Start start) {
        // packageInfo also fills applicationInfo, so the installed entry carries the package name
        // in both places.
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        placeWidget().findViewById(R.id.iv_scan).performClick();
        runServices();
        // Robolectric does not launch the started activity, so it is built by hand from the intent
        // that was sent.
        Intent started = shadowOf(app()).getNextStartedActivity();
        System.out.println("started: " + started);
        Robolectric.buildActivity(RequestPermissionLikeDialog.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first run's gate again: the user agrees (location already granted), and the window shows. */
    static void gate(Start start) {
        // Both location permissions are granted before scanTap, so only consent is left for the
        // dialog.
        shadowOf(app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        scanTap(start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One second of main-looper time lets the window come up before isRunning is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("after Agree: privacy agreed " + !AppHelper.isFirstPrivacyNeeded()
                + ", window running " + ConfigManager.getInstance().isRunning());
    }

    /** A system app binds LaunchService and sends what 1, 2 and 3. */
    static void launchService(Start start) throws Exception {
        // One service and one Messenger serve all three messages here, unlike LaunchServiceTest,
        // which builds a new service for each message.
        Messenger service = new Messenger(Robolectric.buildService(LaunchService.class).create().get().onBind(null));
        for (int what = 1; what <= 3; what++) {
            Message message = Message.obtain(null, what);
            message.getData().putString("source", "com.vivo.fingerprintui");
            service.send(message);
            // Idling lets the service's handler run; the next started activity, or null, is then
            // printed for this what.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            System.out.println("what " + what + " -> " + (started == null ? "nothing started"
                    : started.getComponent().getShortClassName() + " windowType " + started.getIntExtra("windowType", 0)
                    + " source " + started.getStringExtra("source") + " lock " + started.getBooleanExtra("lock", false)));
        }
    }

    /** The phone sends the receiver's four broadcasts. */
    static void receiver(Start start) {
        // Every action gets the same extras, type 1 and reason homekey, whether or not its
        // receiver reads them.
        String[] actions = {"com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode",
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "com.iqoo.secure.action.DATA_USAGE_EXCESS"};
        // Any state the manager reports while a broadcast is handled is printed under that
        // broadcast's line.
        ConfigManager.getInstance().stateListener = state -> System.out.println("  state listener: " + state);
        for (String action : actions) {
            System.out.println(action);
            app().sendBroadcast(new Intent(action).putExtra("type", 1).putExtra("reason", "homekey"));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  config changed " + ConfigManager.isConfigChanged() + ", enabled " + AppHelper.isHealthCodeEnabled());
        }
    }

    /** The legal pages: about, then its two links. */
    static void privacy(Start start) {
        UserAgressmentPrivacyActivity activity = Robolectric.buildActivity(UserAgressmentPrivacyActivity.class).setup().get();
        System.out.println("about: " + ((TextView) activity.findViewById(R.id.tv_user_agressment_privacy)).getText());
        for (String page : new String[] {"privacy_terms", "user_agreement"}) {
            // The page just shown is read from the last child of settings_main_content, where its
            // terms_message text lives.
            activity.showFragment(page, "about");
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup pages = activity.findViewById(R.id.settings_main_content);
            TextView message = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.terms_message);
            // Newlines become spaces so each page prints on one line.
            System.out.println(page + ": " + message.getText().toString().replace('\n', ' ').trim());
        }
    }

    /** The transparent host: it goes when the window reports state 4. */
    static void main(Start start) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks by identity whether setup registered the activity as the manager's state
        // listener.
        System.out.println("state listener is MainActivity: " + (ConfigManager.getInstance().stateListener == activity));
        ConfigManager.getInstance().setState(4);
        System.out.println("after state 4, finishing: " + activity.isFinishing());
    }

    /** The Alipay scan holder: it fires the deep link and goes. */
    static void appActivity(Start start) {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started: " + shadowOf(app()).getNextStartedActivity() + ", finishing: " + activity.isFinishing());
    }

    /**
     * The mini-screen SDK with the phone's mini screen on: the screen and unlock broadcasts (screen
     * on restores only unlocked), shutdown, then the software lock's; no code shows a float window.
     */
    static void minscreen(Start start) {
        MinScreenManager manager = MinScreenManager.getInstance();
        // The registry's lock-state listeners are cleared first, so only the printing listener
        // below hears this run.
        CallbackRegistry.getInstance().lockStateListeners.clear();
        CallbackRegistry.getInstance().lockStateListeners.add(state -> System.out.println("  lock state listener: " + state));
        // The run starts with the keyguard locked and the default display off.
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(app().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        Intent[] intents = {new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_SCREEN_ON), new Intent(Intent.ACTION_USER_PRESENT),
            new Intent("unlocked"), new Intent(Intent.ACTION_SCREEN_ON), new Intent(Intent.ACTION_SHUTDOWN),
            new Intent("com.vivo.softwarelock.intent.action.SECRET_OPEN"),
            new Intent("com.vivo.softwarelock.intent.action.SECRET_CLOSE").putExtra("success", true).putExtra("msg", "success"),
            new Intent("com.vivo.softwarelock.intent.action.SECRET_CLOSE").putExtra("success", false).putExtra("msg", "cancel"),
            new Intent("com.vivo.softwarelock.intent.action.SECRET_CLOSE").putExtra("success", true).putExtra("msg", "cancel")};
        for (Intent intent : intents) {
            // unlocked is not a broadcast action. It marks the point in the list where the
            // keyguard is unlocked and is skipped rather than sent.
            if (intent.getAction().equals("unlocked")) {
                shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
                System.out.println("(keyguard unlocked)");
                continue;
            }
            // The enabled setting is written as 1 before every broadcast, so each one starts with
            // the mini screen on even if the previous broadcast turned it off.
            Settings.System.putInt(app().getContentResolver(), MinScreenManager.KEY_ENABLED, 1);
            System.out.println(intent.getAction() + " " + intent.getExtras());
            app().sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  float window " + manager.floatWindow + ", mini screen on: " + manager.isEnabled());
        }
    }

    /**
     * Robolectric makes a new app for each test but keeps the app's classes: the singletons that
     * hold a context or a window start empty again, as in a new process on the phone.
     */
    static void freshProcess() throws ReflectiveOperationException {
        // Each pair names a class under com.vivo.healthcode and one of its static fields, which is
        // set to null by reflection. A renamed field makes getDeclaredField throw, failing every
        // test that calls this. A non-static field makes set(null, …) throw.
        String[][] fields = {{"util.DeviceUtils", "windowManager"}, {"manager.ConfigManager", "instance"},
            {"manager.UserAgreementPrivacyManager", "mInstance"}, {"manager.AgreementAssetLoader", "instance"},
            {"manager.ManagerFactory", "locationStrategy"}, {"manager.ManagerFactory", "aliPayStrategy"},
            {"manager.ManagerFactory", "quickAppStrategy"}, {"util.LockStateManager", "listener"},
            {"util.ConfigUtils", "configBean"}, {"manager.SceneLocationManager", "mInstance"},
            {"util.ProcessObserverUtils", "instance"}, {"Utils.BlurManager", "sInstance"}};
        for (String[] field : fields) {
            Field reset = Class.forName("com.vivo.healthcode." + field[0]).getDeclaredField(field[1]);
            reset.setAccessible(true);
            reset.set(null, null);
        }
        // configChanged is a static boolean rather than an object reference, so it is reset to
        // false directly instead of through the list.
        ConfigManager.configChanged = false;
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /**
     * A single service controller is shared across runServices calls. placeWidget sets it back to
     * null, so each home screen gets a new service.
     */
    private static ServiceController<HealthCodeService> healthCodeService;

    /** The phone runs the services that the app started, one HealthCodeService for the process. */
    static void runServices() {
        // Drains every queued start. Each start goes to the one HealthCodeService, which is
        // created the first time it is needed, and always with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (healthCodeService == null) {
                healthCodeService = Robolectric.buildService(HealthCodeService.class).create();
            }
            healthCodeService.withIntent(intent).startCommand(0, 1);
        }
        // Idling after the loop runs the work the service posted before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen with the widget on it; the launcher sends the provider its update. */
    static View placeWidget() {
        healthCodeService = null;
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // createWidget binds a widget of this provider, built from widget_healthcode, and returns
        // its id, which the update broadcast then names.
        int id = shadowOf(manager).createWidget(HealthCodeWidgetProvider.class, R.layout.widget_healthcode);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app(), HealthCodeWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        return shadowOf(manager).getViewFor(id);
    }

    /** Prints every window's view tree and draws them, bottom first, into target/screens/NAME.png. */
    void screens() throws Exception {
        // The window views are kept in WindowManagerGlobal's order, and each draws over the one
        // before it.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        if (roots.isEmpty()) {
            System.out.println("(no window on screen)");
            return;
        }
        // Every window draws onto one fixed 480 by 1000 ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            System.out.println("window " + root.getClass().getSimpleName()
                    + (root.getContext() instanceof Activity ? " of " + root.getContext().getClass().getSimpleName() : ""));
            dump(root, "  ");
            // A window that was never laid out has width 0. It is measured at exactly 480 wide and
            // at most 1000 high, then laid out at the origin before drawing.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            root.draw(canvas);
        }
        // The result of mkdirs is ignored. If the directory cannot be made, the FileOutputStream
        // below throws instead.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screens/" + name + ".png");
    }

    static void dump(View view, String indent) {
        // Prints one line per view, two spaces deeper per level: the class name, then the id, text
        // and visibility when they apply.
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry prints as the raw number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        // Only non-empty text is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Visible views get no marker; gone and invisible views are told apart.
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
