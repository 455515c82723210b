package com.vivo.vcodeimpl.config;

import com.vivo.vcodeimpl.constants.AppConstants;

/**
 * Settings of a module that has no config from the server yet.
 */
public final class ModuleSettingsFactory {
    private ModuleSettingsFactory() {
    }

    public static ModuleConfig.Settings create(String moduleId) {
        ModuleConfig.Settings settings = new ModuleConfig.Settings();
        settings.configInterval = AppConstants.RANDOM_OFFSET;
        settings.rule = "";
        return settings;
    }
}
