package com.vivo.healthcode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.GraphicsMode;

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
        {"analytics", (Entry) Start::analytics},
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
        entry.run(this);
        screens();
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

    /**
     * The window reports its close-button click and the widget its icon click. Once the tracker has
     * the served config, the first is immediate and the second waits for the module's report timer;
     * before that, both wait. The stand-in gets each when due and the store ends empty. Tracker start
     * and commits as VcodeReportUtils does them.
     */
    static void analytics(Start start) throws Exception {
        com.vivo.vcode.server.AnalyticsServer server = new com.vivo.vcode.server.AnalyticsServer(
                java.net.URI.create(System.getProperty("com.vivo.vcode_config_key")).getPort());
        server.putConfig("A673", "{\"moduleId\":\"A673\",\"commonConfig\":{\"reportDelayMinutes\":1},\"events\":{"
                + "\"A673|10008\":{\"delayReport\":false},\"A673|10001\":{\"delayReport\":true}}}");
        com.vivo.vcode.TrackerConfig.setTrackerEnable(true);
        com.vivo.vcode.TrackerConfig.init(ApplicationProvider.getApplicationContext(), false);
        com.vivo.vcodeimpl.config.ConfigManager config = com.vivo.vcodeimpl.config.ConfigManager.getInstance();
        for (int i = 0; i < 100 && !config.isConfigSynced("A673"); i++) {
            Thread.sleep(50);
        }
        System.out.println("tracker started: " + (com.vivo.vcodeimpl.TrackerImpl.getInstance() != null)
                + ", module config synced: " + config.isConfigSynced("A673"));
        com.vivo.vcodeimpl.db.trace.TraceDatabase store = com.vivo.vcodeimpl.db.trace.TraceDatabase.getInstance();
        for (String eventId : new String[] {"A673|10008", "A673|10001"}) {
            int before = store.getCurCount("A673") + server.getUploads().size();
            com.vivo.vcode.Tracker.onTraceEvent(new com.vivo.vcode.bean.TraceEvent("A673", eventId,
                    new java.util.HashMap<>(java.util.Collections.singletonMap("btn_click", "3"))));
            for (int i = 0; i < 40 && store.getCurCount("A673") + server.getUploads().size() == before; i++) {
                Thread.sleep(50);
            }
            System.out.println("committed " + eventId + ": rows stored " + store.getCurCount("A673")
                    + ", uploads received " + server.getUploads().size());
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && t.getName().equals("vcode-report") && t.isAlive()) {
                org.robolectric.Shadows.shadowOf(((android.os.HandlerThread) t).getLooper()).idleFor(java.time.Duration.ofMinutes(30));
            }
        }
        System.out.println("report timer fired: rows stored " + store.getCurCount("A673")
                + ", uploads received " + server.getUploads().size());
        server.stop();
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
