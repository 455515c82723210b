package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodeimpl.cache.CacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules known in this process. A module's mode (and strategy) is 0 when it is unknown, 1 to 3
 * when it runs through the AI engine, {@value #MODE_IN_PROCESS} when this process reports it.
 * Registered modules are alive; init adds them to the inited list.
 */
public final class ModuleManager {
    public static final int MODE_IN_PROCESS = 4;
    /** A creator module registers the child modules that its server config names. */
    public static final int TYPE_CREATOR = 3;
    private static final Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();
    private static final Set<String> initedIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private ModuleManager() {
    }

    public static ModuleInfo getModuleInfo(String moduleId) {
        return moduleId == null ? null : modules.get(moduleId);
    }

    public static int getModuleMode(String moduleId) {
        return getModuleInfo(moduleId) == null ? 0 : MODE_IN_PROCESS;
    }

    public static int getStrategy(String moduleId) {
        return getModuleMode(moduleId);
    }

    public static List<String> getAliveModuleIds() {
        return new ArrayList<>(modules.keySet());
    }

    public static List<String> getModuleIds() {
        return new ArrayList<>(modules.keySet());
    }

    public static List<String> getInitedModuleIds() {
        return new ArrayList<>(initedIds);
    }

    public static ModuleInfo getModuleInfoByType(int type) {
        for (ModuleInfo info : modules.values()) {
            if (info.getType() == type) {
                return info;
            }
        }
        return null;
    }

    public static void registerModule(ModuleInfo info) {
        modules.put(info.getModuleId(), info);
    }

    public static void addModule(ModuleInfo info) {
        registerModule(info);
        initedIds.add(info.getModuleId());
    }

    public static boolean isCreatorModule(String moduleId) {
        ModuleInfo info = getModuleInfo(moduleId);
        return info != null && info.getType() == TYPE_CREATOR;
    }

    /** True once the module's storage and cache are set up. */
    public static boolean isModuleInited(String moduleId) {
        return CacheManager.getInstance().isInited(moduleId);
    }
}
