package com.vivo.vcodeimpl.config;

import android.content.Context;

import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Whether the tracker may use the network now, and the size limit of an event's params.
 */
public final class NetworkChecker {
    /** Largest serialized params of one event, in characters. */
    public static final int MAX_PARAMS_LENGTH = 10 * 1024;

    private NetworkChecker() {
    }

    public static boolean canRequest(String moduleId) {
        return NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext());
    }

    public static boolean isOversize(String params) {
        return params != null && params.length() > MAX_PARAMS_LENGTH;
    }

    public static boolean isNetworkAllowed(Context context, String moduleId, String eventId) {
        return NetworkUtils.isAvailable(context);
    }

    public static boolean isModuleAllowed(ModuleConfig config) {
        return config != null && !config.isForbidden();
    }
}
