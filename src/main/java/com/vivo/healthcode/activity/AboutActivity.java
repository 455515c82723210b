/*
 * Shows the about screen. It styles the system bars for light or dark mode, locks portrait, and
 * fills a toolbar and four text views. The back icon and the link text are wired to
 * ActivityClickListener. On API 29 and below, bar appearance is set through system-UI visibility
 * flags; above that, WindowInsetsController is reached by reflection. The version text comes from
 * getAppVersionName, which caches the name in CommonUtils.versionName so that later openings skip
 * the package lookup.
 */
package com.vivo.healthcode.activity;

import com.vivo.healthcode.Utils.LogUtils;

import listener.ActivityClickListener;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torviria.core.utils.TextWeightUtils;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import androidx.core.content.ContextCompat;

public class AboutActivity extends Activity {
    public static final int defaultFlag = 0;
    public VToolbar toolbar;
    public TextView headerText;
    public TextView versionText;
    public TextView linkText;
    public TextView footerText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            window.addFlags(0x80000000);
            // The existing flags are read first so that only the two light-bar bits change. In
            // night mode they are cleared, giving light bar icons; otherwise they are set, giving
            // dark icons.
            final int flags = window.getDecorView().getSystemUiVisibility();
            final int lightBarsFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            if (CommonUtils.getNightMode(this) == Configuration.UI_MODE_NIGHT_YES) {
                window.getDecorView().setSystemUiVisibility(flags & (~lightBarsFlags));
            } else {
                window.getDecorView().setSystemUiVisibility(flags | lightBarsFlags);
            }
        }else {
            // WindowInsetsController is reached through reflection
            try {
                // If any lookup or call fails on a device, it is caught below and only logged, and
                // the bars keep their default appearance.
                View decor = getWindow().getDecorView();
                Method getWindowInsetsController = Class.forName("android.view.View").getMethod("getWindowInsetsController");
                Class<?> controllerClass = Class.forName("android.view.WindowInsetsController");
                Object controller = getWindowInsetsController.invoke(decor);
                if (controller != null) {
                    Method setBarsAppearance = controllerClass.getMethod("setSystemBarsAppearance", int.class, int.class);
                    Field statusAppearanceField = controllerClass.getField("APPEARANCE_LIGHT_STATUS_BARS");
                    Field navBarAppearanceField = controllerClass.getField("APPEARANCE_LIGHT_NAVIGATION_BARS");
                    if (CommonUtils.getNightMode(this) == Configuration.UI_MODE_NIGHT_YES) {
                        // setSystemBarsAppearance takes an appearance and a mask. Night mode
                        // passes 0 under the light-bar mask, which clears the bit; day mode passes
                        // the flag as both arguments, which sets it. Field.get ignores its
                        // argument for static fields.
                        setBarsAppearance.invoke(controller, 0, statusAppearanceField.get(controllerClass));
                        setBarsAppearance.invoke(controller, 0, navBarAppearanceField.get(controllerClass));
                    } else {
                        setBarsAppearance.invoke(controller, statusAppearanceField.get(controllerClass), statusAppearanceField.get(controllerClass));
                        setBarsAppearance.invoke(controller, navBarAppearanceField.get(controllerClass), navBarAppearanceField.get(controllerClass));
                    }
                }
            } catch (Exception e) {
                LogUtils.e("CommonUtils", "setStatusAndNavBar error", e);
            }
        }
        // The bar colours are applied after the appearance flags, and portrait is forced whatever
        // the device rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.white));
        headerText = findViewById(R.id.header_text);
        versionText = findViewById(R.id.app_version);
        linkText = findViewById(R.id.healthy_code_status_link);
        footerText = findViewById(R.id.footer_text);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationViewVisiable(View.VISIBLE);
        // 3859 is the same code that mapTitleBtnToIcon returns for TITLE_BTN_BACK.
        toolbar.setNavigationIcon(3859);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitle(getString(R.string.about_title));
        toolbar.setCenterTitleTextColor(getResources().getColor(R.color.primary_text_color));
        // The second argument is 0 for the navigation icon and 1 for the link text, so one
        // listener class serves both click targets.
        toolbar.setNavigationOnClickListener(new ActivityClickListener(this, 0));
        // The header gets weight value 70 and the other three texts get 60.
        TextWeightUtils.setTextWeight(headerText,70);
        TextWeightUtils.setTextWeight(versionText,60);
        TextWeightUtils.setTextWeight(linkText,60);
        TextWeightUtils.setTextWeight(footerText,60);
        // For example, a version name of 1.2 gives the app_version text followed by V1.2. If the
        // lookup failed, only the label and V are shown.
        versionText.setText(getString(R.string.app_version) + "V" + getAppVersionName());
        linkText.setText(getString(R.string.healthy_code_status_notification, getResources().getString(R.string.healthy_code_status)));
        // Uses the same listener class as the navigation icon, told apart by the value 1.
        linkText.setOnClickListener(new ActivityClickListener(this, 1));
    }

    /**
     * A non-empty cached name is returned without any lookup. Otherwise the name is looked up
     * under the hard-coded package name and stored in the shared cache. NameNotFoundException
     * leaves the cache empty, so the next call tries again.
     */
    private String getAppVersionName() {
        String appVersionName = CommonUtils.versionName;
        try{
            if (TextUtils.isEmpty(appVersionName)) {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo("com.vivo.healthcode", 0);
                if (packageInfo != null) {
                    appVersionName = packageInfo.versionName;
                    CommonUtils.versionName = appVersionName;
                }
            }
        }catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return appVersionName;
    }
}
