package com.vivo.vcodeimpl.util;

import com.vivo.vcodeimpl.core.ModuleManager;

/**
 * A module's events are stored and reported under its own id once it is registered here.
 */
public final class ModuleUtil {
    private ModuleUtil() {
    }

    public static String getReportModuleId(String moduleId) {
        return ModuleManager.getModuleInfo(moduleId) == null ? null : moduleId;
    }
}
