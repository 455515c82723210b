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
        {"about", (Entry) Start::about},
        {"widgetroot", (Entry) Start::widgetRoot},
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

    /** The launcher starts About from the widget's deep shortcut (component + action); then its back button. */
    static void about(Start start) {
        android.content.Intent shortcut = new android.content.Intent("com.vivo.healthcode.action.about")
                .setClassName("com.vivo.healthcode", "com.vivo.healthcode.activity.AboutActivity");
        com.vivo.healthcode.activity.AboutActivity about = org.robolectric.Robolectric
                .buildActivity(com.vivo.healthcode.activity.AboutActivity.class, shortcut).setup().get();
        System.out.println("title: " + about.toolbar.getTitleTextView().getText() + ", version: " + about.versionText.getText());
        about.linkText.performClick();
        System.out.println("status link opens: " + org.robolectric.Shadows.shadowOf(about).getNextStartedActivity());
        about.toolbar.getNavButtonView().performClick();
        System.out.println("back pressed, finishing: " + about.isFinishing());
    }

    /** The launcher inflates the widget root; its deep shortcut, both scan buttons (WeChat installed, Alipay not), a theme colour change. */
    static void widgetRoot(Start start) {
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(host.getPackageManager()).installPackage(wechat);
        com.vivo.healthcode.view.WidgetRoot root = (com.vivo.healthcode.view.WidgetRoot)
                android.view.LayoutInflater.from(host).inflate(R.layout.widget_root, null);
        host.setContentView(root);
        System.out.println("deep shortcut data: " + root.getWidgetDeepShortcutsData());
        for (int id : new int[] {R.id.wechat_scan_border, R.id.alipay_container}) {
            com.vivo.healthcode.Utils.CommonUtils.lastClickTime = 0; // the user's taps are seconds apart
            root.findViewById(id).performClick();
            System.out.println("click " + host.getResources().getResourceEntryName(id) + ": started "
                    + org.robolectric.Shadows.shadowOf(host).getNextStartedActivity()
                    + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        com.vivo.framework.themeicon.ThemeIconManager.getInstance().setIconColors(1, 0xFF2E7D32, 0xFF1565C0, 0xFFFFF8E1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("theme colour change: background tint " + ((android.widget.ImageView) root.findViewById(R.id.background)).getImageTintList()
                + ", night mode " + com.vivo.healthcode.Utils.CommonUtils.getNightMode(host));
        org.robolectric.RuntimeEnvironment.setQualifiers("+night");
        root.dispatchConfigurationChanged(host.getResources().getConfiguration());
        System.out.println("night mode on: uiMode night bits " + com.vivo.healthcode.Utils.CommonUtils.getNightMode(host));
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
