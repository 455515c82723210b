/*
 * Persists each module's server config as Gson JSON, and the time it was last saved, under keys
 * made of time_ or config_ plus the module id. Every call reaches the preferences through
 * TrackerConfigImpl's context, so init must have run first.
 */
package com.vivo.vcodeimpl.config.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configs and their update times, kept in the preference file {@value #PREFS_NAME}.
 */
public final class ConfigStore {
    public static final String PREFS_NAME = "vcode_config";
    private static final String TIME = "time_";
    private static final String CONFIG = "config_";

    private ConfigStore() {
    }

    private static SharedPreferences prefs() {
        return TrackerConfigImpl.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long loadUpdateTime(String moduleId) {
        // A result of 0 means no update time was ever saved for this module.
        return prefs().getLong(TIME + moduleId, 0L);
    }

    public static void saveUpdateTime(String moduleId) {
        // apply() writes in the background, so readers of these preferences see the new time at
        // once but it reaches disk later.
        prefs().edit().putLong(TIME + moduleId, System.currentTimeMillis()).apply();
    }

    public static ModuleConfig loadConfig(String moduleId) {
        String json = prefs().getString(CONFIG + moduleId, null);
        return json == null ? null : new Gson().fromJson(json, ModuleConfig.class);
    }

    /** The stored configs of every module other than the creator itself. */
    public static List<ModuleConfig> loadConfigs(String creatorId) {
        List<ModuleConfig> configs = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Only config entries count, and the creator's own entry is skipped by exact key
            // match; each value is cast to String because saveConfig wrote it as one.
            if (entry.getKey().startsWith(CONFIG) && !entry.getKey().equals(CONFIG + creatorId)) {
                configs.add(new Gson().fromJson((String) entry.getValue(), ModuleConfig.class));
            }
        }
        return configs;
    }

    public static void saveConfig(String moduleId, ModuleConfig config) {
        prefs().edit().putString(CONFIG + moduleId, new Gson().toJson(config)).apply();
    }
}
