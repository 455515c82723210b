/*
 * A transparent, full-screen activity that shows activity_main and stays tied to ConfigManager's
 * state. On creation it asks the com.vivo.upslide package, by broadcast, to turn off side-slide
 * back for this activity, and on destruction it asks for it back. It sets itself as
 * ConfigManager's single state listener in onCreate and clears that slot in onDestroy. Between
 * those calls, state 4 closes it, and any touch that reaches it while ConfigManager is not running
 * also closes it.
 */
package com.vivo.healthcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.healthcode.R;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.Utils.LogUtils;

public class MainActivity extends Activity implements ConfigManager.StateListener {
    @Override // com.vivo.healthcode.manager.ConfigManager.StateListener
    public final void onStateChanged(int state) {
        LogUtils.d(TAG, "state:" + state);
        if (state == 4) {
            if (Build.VERSION.SDK_INT >= 21) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }

    private static final String TAG = "MainActivity";

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        // Feature 1 removes the title bar, and it must be requested before setContentView or the
        // framework throws.
        requestWindowFeature(1);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A dim amount of zero keeps whatever lies behind this window from being darkened.
        windowParams.dimAmount = 0.0f;
        // Draw system bar backgrounds; touches outside the window pass through
        windowParams.flags |= 0x80000020;
        int colorTransparent = getResources().getColor(R.color.transparent);
        window.setNavigationBarColor(colorTransparent);
        window.setStatusBarColor(colorTransparent);
        // Immersive sticky layout with the navigation bar hidden
        getWindow().getDecorView().setSystemUiVisibility(4866);
        setContentView(R.layout.activity_main);
        // The broadcast is limited to one package and names this exact activity with available set
        // to false. A failure is only logged, so onCreate still goes on to register the listener.
        try {
            Intent intent = new Intent("com.vivo.upslide.intent.action_SET_SIDE_SLIDE_BACK_AVAILABILITY");
            intent.putExtra("package_name", getComponentName().getPackageName());
            intent.putExtra("activity_name", getComponentName().getClassName());
            intent.putExtra("available", false);
            intent.setPackage("com.vivo.upslide");
            sendBroadcast(intent);
        } catch (Throwable t) {
            LogUtils.e(TAG, "onCreate error:" + t.getMessage());
        }
        // Registering here pairs with the clearing in onDestroy, so ConfigManager can reach this
        // activity only while it exists.
        ConfigManager.getInstance().stateListener = this;
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
    }

    @Override // android.app.Activity
    protected void onPause() {
        LogUtils.d(TAG, "onPause");
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onStop() {
        LogUtils.d(TAG, "onStop");
        super.onStop();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Mirrors the onCreate broadcast with available set to true, so side-slide back is
        // restored once this screen goes away.
        try {
            Intent intent = new Intent("com.vivo.upslide.intent.action_SET_SIDE_SLIDE_BACK_AVAILABILITY");
            intent.putExtra("package_name", getComponentName().getPackageName());
            intent.putExtra("activity_name", getComponentName().getClassName());
            intent.putExtra("available", true);
            intent.setPackage("com.vivo.upslide");
            sendBroadcast(intent);
        } catch (Throwable t) {
            LogUtils.e(TAG, "onDestroy error:" + t.getMessage());
        }
        // The listener is cleared before super.onDestroy, so a later state change cannot call into
        // a destroyed activity.
        ConfigManager.getInstance().stateListener = null;
        super.onDestroy();
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent event) {
        // The touch still goes on to super after finish is requested.
        if (!ConfigManager.getInstance().isRunning()) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
