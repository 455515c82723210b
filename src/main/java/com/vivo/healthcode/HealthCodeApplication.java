/*
 * Sets up app-wide reporting and the lock-view broadcast when the process starts, and publishes
 * itself through a static field so helpers without a Context can reach the application.
 */
package com.vivo.healthcode;

import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.analytics.VcodeReportUtils;
import com.vivo.minscreen_sdk.manager.LockViewManager;

import com.evmerel.widget.common.VivoWidgetApplication;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Application subclass; it keeps the static instance that the app's helpers reach it through.
 */
public class HealthCodeApplication extends VivoWidgetApplication {
    /** Preference that tells whether the health-code feature is on (AppHelper writes it). */
    public static final String KEY_HEALTH_CODE_ENABLED = "health_code_enabled";
    private static HealthCodeApplication sInstance;

    @Override
    public final void onCreate() {
        super.onCreate();
        // The instance is stored before reporting and broadcast registration, so anything those
        // calls reach can already use the static getters.
        sInstance = this;
        LogUtils.i("HealthCodeApplication", "onCreate");
        VcodeReportUtils.reportInit(this);
        LockViewManager.InstanceHolder.getInstance().registerLockViewBroadCast(this);
    }

    /**
     * This getter and the four after it all return the same field, which is null until onCreate
     * has run.
     */
    public static HealthCodeApplication getInstance() {
        return sInstance;
    }

    public static HealthCodeApplication getAppInstance() {
        return sInstance;
    }

    public static HealthCodeApplication getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * Returns true when the key was never written. It reads preferences through sInstance, so it
     * depends on onCreate having run first.
     */
    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance).getBoolean(KEY_HEALTH_CODE_ENABLED, true);
    }
}
