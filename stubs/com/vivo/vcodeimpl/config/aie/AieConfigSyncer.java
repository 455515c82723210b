package com.vivo.vcodeimpl.config.aie;

/**
 * Stand-in for the config sync that runs only inside the phone's AI engine (host package
 * com.vivo.aiengine), a host program not rebuilt here. This app never is that host.
 */
public final class AieConfigSyncer {
    private static final AieConfigSyncer INSTANCE = new AieConfigSyncer();

    public static AieConfigSyncer getInstance() {
        return INSTANCE;
    }

    public void start() {
        android.util.Log.i("AieConfigSyncer", "not the AI engine host: nothing to sync");
    }
}
