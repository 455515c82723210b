package com.vivo.healthcode;

import log.LogUtils;

import android.app.Application;

/**
 * Application subclass whose onCreate does no setup beyond logging.
 */
public class HealthCodeApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        LogUtils.i("HealthCodeApplication", "onCreate");
    }
}
