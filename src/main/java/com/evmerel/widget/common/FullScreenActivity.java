/*
 * Shows a layout named by the launching intent inside a transparent, title-less window. onCreate
 * sets up the window, inflates the child into rootLayout and keeps the intent extras;
 * onAttachedToWindow then registers the activity with LauncherManager and passes rootLayout and
 * extras to VivoWidgetApplication.showWindow, and onDestroy undoes both with closeWindow. Injected
 * key and motion events are wrapped in InputEventTask and run on the UI thread.
 */
package com.evmerel.widget.common;

import launcher.LauncherManager;
import a.a.b.a.display.NightModeHelper;
import ui.InputEventTask;

import com.vivo.healthcode.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Transparent full-screen activity that inflates the layout passed as resId. It stays listed in
 * LauncherManager.fullScreenActivities from first attach until destroy.
 */
public final class FullScreenActivity extends Activity {
    public FrameLayout rootLayout;
    public View childView;

    /**
     * Guards the registration in onAttachedToWindow, so a later attach neither adds this activity
     * to the list again nor calls showWindow twice.
     */
    public boolean registered = false;

    public int resId;// child view res id
    public int widgetId;
    public Bundle extras;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            LauncherManager instance = LauncherManager.getInstance();
            instance.getClass();
            new StringBuilder("showWindow ").append(this.widgetId).append(";").append(instance.fullScreenActivities.size());
            instance.fullScreenActivities.add(this);
            // showWindow is skipped when no application instance exists, but the activity is still
            // registered.
            if (VivoWidgetApplication.getInstance() != null) {
                VivoWidgetApplication.getInstance().showWindow(rootLayout, extras);
            }
            registered = true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE; it is requested before setContentView because
        // window features cannot be requested once content is set.
        requestWindowFeature(1);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.dimAmount = 0.0f;
        // 绘制系统栏背景，且不拦截窗口外的触摸
        attrs.flags = Integer.MIN_VALUE | (attrs.flags | 32);
        super.onCreate(savedInstanceState);
        int color = getResources().getColor(android.R.color.transparent, getTheme());
        window.setNavigationBarColor(color);
        window.setStatusBarColor(color);
        new StringBuilder("statusBarColor ")
                .append(color).append(";navigationBarColor ")
                .append(color);
        // 使用layout做容器视图
        setContentView(R.layout.layout);
        Intent intent = getIntent();
        this.registered = false;
        rootLayout = (FrameLayout) this.findViewById(R.id.root_layout);
        NightModeHelper.applyNightMode(this.rootLayout);
        if (intent != null) {
            widgetId = intent.getIntExtra("widgetId", 0);
            intent.getParcelableExtra("provider");
            this.extras = intent.getExtras();
            // Without a resId extra nothing is inflated, resId stays 0 and childView stays null.
            if (intent.hasExtra("resId")) {
                try {
                    this.resId = intent.getIntExtra("resId", Integer.MIN_VALUE);
                    // With attachToRoot true, inflate returns rootLayout itself, so childView
                    // refers to the container rather than the inflated child.
                    childView = LayoutInflater.from(this).inflate(this.resId, this.rootLayout, true);
                } catch (Exception e) {
                    new StringBuilder("inflater child resId ").append(this.resId).append(" error");
                    // A resource that fails to inflate finishes the activity and rethrows the
                    // cause wrapped in IllegalArgumentException.
                    finish();
                    throw new IllegalArgumentException(e);
                }
            }
        }
        new StringBuilder("onCreate resId ").append(this.resId).append(";child is ").append(
                this.childView);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onAttachedToWindow, and clearing registered lets a later attach
        // register again.
        LauncherManager.getInstance().fullScreenActivities.remove(this);
        if (VivoWidgetApplication.getInstance() != null) {
            VivoWidgetApplication.getInstance().closeWindow(extras);
        }
        this.registered = false;
    }

    /** The launcher injects a key into this window; it is dispatched on the UI thread. */
    public boolean onInjectKeyEvent(ComponentName componentName, int widgetId, KeyEvent keyEvent) {
        runOnUiThread(new InputEventTask(this, keyEvent, 3));
        return true;
    }

    public boolean onInjectMotionEvent(ComponentName componentName, int widgetId, MotionEvent motionEvent) {
        // Returns true at once; the event itself is handled later on the UI thread.
        runOnUiThread(new InputEventTask(this, motionEvent, 2));
        return true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
