package com.vivo.vcodeimpl.config.dispatch;

import com.vivo.vcodeimpl.config.ModuleConfig;

/**
 * Stand-in for handing a module's config to the phone's AI engine, which runs the modules that
 * report through its binder (strategies 1-3, type 2). That engine is not rebuilt here: the
 * hand-over is only logged.
 */
public final class ConfigDispatcher {
    private static final ConfigDispatcher INSTANCE = new ConfigDispatcher();

    public static ConfigDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(ModuleConfig config, boolean isFromLocal) {
        android.util.Log.i("ConfigDispatcher", "to AI engine: config of " + config.getModuleId() + (isFromLocal ? " (local)" : ""));
    }
}
