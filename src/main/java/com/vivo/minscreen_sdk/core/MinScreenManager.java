package com.vivo.minscreen_sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.minscreen_sdk.view.FloatWindowView;

import java.util.List;

/**
 * The phone's mini-screen mode as the SDK sees it. The mode is the phone's own: it is on while the
 * system setting KEY_ENABLED is 1, and the host app that runs it answers ACTION_MAIN.
 */
public final class MinScreenManager {
    public static final String KEY_ENABLED = "vivo_min_screen_enabled";
    private static final MinScreenManager INSTANCE = new MinScreenManager();
    public final String host = "com.vivo.minscreen";
    /** The mini window while one is on screen. */
    public FloatWindowView floatWindow;

    private MinScreenManager() {
    }

    public static MinScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return Settings.System.getInt(context().getContentResolver(), KEY_ENABLED, 0) == 1;
    }

    public Resolver getResolver(String hostPackage) {
        return new Resolver(hostPackage);
    }

    public Context getContext() {
        return context();
    }

    /** The software lock's states concern the mini screen only while it is on. */
    public boolean isLockViewActive() {
        return isEnabled();
    }

    /** The screen came back (or was unlocked): it returns to full size, the mini screen goes off. */
    public void restore() {
        if (floatWindow != null) {
            floatWindow.setVisibility(View.GONE);
        }
        getResolver(host).start();
    }

    static Context context() {
        return HealthCodeApplication.getContext();
    }

    /** The apps of one host that hold the mini screen. */
    public static final class Resolver {
        private final String hostPackage;

        Resolver(String hostPackage) {
            this.hostPackage = hostPackage;
        }

        public List<ResolveInfo> queryResolveInfos() {
            Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(hostPackage);
            return context().getPackageManager().queryIntentActivities(intent, 0);
        }

        /** Closes the mini screen so that the health code can show. */
        public void start() {
            Settings.System.putInt(context().getContentResolver(), KEY_ENABLED, 0);
        }
    }
}
