package com.vivo.healthcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.location.Location;
import android.location.LocationManager;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.healthcode.activity.AppActivity;
import com.vivo.healthcode.activity.MainActivity;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.provider.HealthCodeWidgetProvider;
import com.vivo.healthcode.service.HealthCodeService;
import com.vivo.healthcode.service.LaunchService;
import com.vivo.healthcode.util.AppHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: `mvn -B -q test -Dtest=Start -Dentry=NAME` boots the app from its manifest
 * under Robolectric, delivers entry NAME as the phone or the calling app would, prints what is on
 * screen and writes target/screens/NAME.png. Without -Dentry every entry runs, each in a fresh app.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    interface Entry {
        void run(Start start) throws Exception;
    }

    private static final Object[][] ENTRIES = {
        {"app", (Entry) Start::app},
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
    };

    @Parameters(name = "{0}")
    public static Collection<Object[]> entries() {
        String only = System.getProperty("entry", "");
        List<Object[]> list = new ArrayList<>();
        for (Object[] entry : ENTRIES) {
            if (only.isEmpty() || only.equals(entry[0])) {
                list.add(entry);
            }
        }
        return list;
    }

    private final String name;
    private final Entry entry;

    public Start(String name, Entry entry) {
        this.name = name;
        this.entry = entry;
    }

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
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        ConfigManager manager = ConfigManager.getInstance();
        WindowFixture.show(1);
        WindowFixture.settle();
        Application app = ApplicationProvider.getApplicationContext();
        for (int i = manager.tabLayout.getTabCount(); i >= 0; i--) {
            if (i < manager.tabLayout.getTabCount()) {
                manager.tabLayout.getTabAt(i).select();
            }
            if (manager.tabId < 3) {
                com.vivo.healthcode.util.ProcessObserverUtils.getInstance().notifyListeners(
                        manager.tabId == 1 ? "com.tencent.mm" : "com.eg.android.AlipayGphone", true);
            }
            WindowFixture.settle();
            System.out.println("tab " + manager.tabId + " selected; hint: " + manager.hintText.getText());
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
        WindowFixture.show(2);
        WindowFixture.settle();
    }

    /** The located city selects its tab: location -> area server -> city config -> tab. */
    static void location(Start start) throws Exception {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        lbs.AreaServer server = new lbs.AreaServer();
        System.setProperty("healthcode.area.host", server.url());
        LocationManager lm = WindowFixture.allowLocation();
        ConfigManager manager = ConfigManager.getInstance();
        WindowFixture.show(1);
        System.out.println("before the fix: tab " + manager.tabId);
        Location beijing = new Location("network");
        beijing.setLatitude(39.9);
        beijing.setLongitude(116.4);
        WindowFixture.settle();
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(beijing);
        WindowFixture.waitFor(() -> "北京市".equals(manager.city) && manager.tabId == 2);
        System.out.println("located city " + manager.city + ": tab " + manager.tabId);
        server.stop();
    }

    /** The phone creates the application from the manifest; its accessors give it to every caller. */
    static void app(Start start) {
        HealthCodeApplication app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName() + " package " + app.getPackageName());
        System.out.println("getAppContext/getContext/getInstance/getAppInstance/getApplication/b/c give it: "
                + Arrays.asList(HealthCodeApplication.getAppContext(), HealthCodeApplication.getContext(),
                        HealthCodeApplication.getInstance(), HealthCodeApplication.getAppInstance(),
                        HealthCodeApplication.getApplication(), HealthCodeApplication.b(), HealthCodeApplication.c())
                        .stream().allMatch(c -> c == app));
        System.out.println("health code enabled: " + HealthCodeApplication.isEnabled());
    }

    /** The launcher puts the widget on the home screen and asks for its first update. */
    static void widget(Start start) {
        View widget = placeWidget();
        System.out.println("widget buttons: health code " + widget.findViewById(R.id.iv_health_code).hasOnClickListeners()
                + ", scan " + widget.findViewById(R.id.iv_scan).hasOnClickListeners());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the widget's health-code button: the service shows its overlay. */
    static void healthcodeTap(Start start) {
        placeWidget().findViewById(R.id.iv_health_code).performClick();
        runServices();
    }

    /** The user taps the widget's scan button (WeChat installed, first run): the gate asks for consent. */
    static void scanTap(Start start) {
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        placeWidget().findViewById(R.id.iv_scan).performClick();
        runServices();
        Intent started = shadowOf(app()).getNextStartedActivity();
        System.out.println("started: " + started);
        Robolectric.buildActivity(RequestPermissionLikeDialog.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first run's gate again: the user agrees (location already granted), and the window shows. */
    static void gate(Start start) {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        scanTap(start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("after Agree: privacy agreed " + !AppHelper.isFirstPrivacyNeeded()
                + ", window running " + ConfigManager.getInstance().isRunning());
    }

    /** A system app binds LaunchService and sends what 1, 2 and 3. */
    static void launchService(Start start) throws Exception {
        Messenger service = new Messenger(Robolectric.buildService(LaunchService.class).create().get().onBind(null));
        for (int what = 1; what <= 3; what++) {
            Message message = Message.obtain(null, what);
            message.getData().putString("source", "com.vivo.fingerprintui");
            service.send(message);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            System.out.println("what " + what + " -> " + (started == null ? "nothing started"
                    : started.getComponent().getShortClassName() + " windowType " + started.getIntExtra("windowType", 0)
                    + " source " + started.getStringExtra("source") + " lock " + started.getBooleanExtra("lock", false)));
        }
    }

    /** The phone sends the receiver's four broadcasts. */
    static void receiver(Start start) {
        String[] actions = {"com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode",
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "com.iqoo.secure.action.DATA_USAGE_EXCESS"};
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
            activity.showFragment(page, "about");
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup pages = activity.findViewById(R.id.settings_main_content);
            TextView message = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.terms_message);
            System.out.println(page + ": " + message.getText().toString().replace('\n', ' ').trim());
        }
    }

    /** The transparent host: it goes when the window reports state 4. */
    static void main(Start start) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
     * Robolectric makes a new app for each test but keeps the app's classes: the singletons that
     * hold a context or a window start empty again, as in a new process on the phone.
     */
    static void freshProcess() throws ReflectiveOperationException {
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

    private static ServiceController<HealthCodeService> healthCodeService;

    /** The phone runs the services that the app started, one HealthCodeService for the process. */
    static void runServices() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (healthCodeService == null) {
                healthCodeService = Robolectric.buildService(HealthCodeService.class).create();
            }
            healthCodeService.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A home screen with the widget on it; the launcher sends the provider its update. */
    static View placeWidget() {
        healthCodeService = null;
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(HealthCodeWidgetProvider.class, R.layout.widget_healthcode);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app(), HealthCodeWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        return shadowOf(manager).getViewFor(id);
    }

    /** Prints every window's view tree and draws them, bottom first, into target/screens/NAME.png. */
    void screens() throws Exception {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        if (roots.isEmpty()) {
            System.out.println("(no window on screen)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            System.out.println("window " + root.getClass().getSimpleName()
                    + (root.getContext() instanceof Activity ? " of " + root.getContext().getClass().getSimpleName() : ""));
            dump(root, "  ");
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            root.draw(canvas);
        }
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screens/" + name + ".png");
    }

    static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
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
