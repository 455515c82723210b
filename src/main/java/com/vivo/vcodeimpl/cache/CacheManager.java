/*
 * Tracks which module ids are initialised in this process, in a set backed by a ConcurrentHashMap
 * so threads can add, remove and check without locking; adding an id twice or removing an absent
 * one changes nothing.
 */
package com.vivo.vcodeimpl.cache;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory state per module: which modules are set up in this process.
 */
public final class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Set<String> modules = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void initModule(String moduleId) {
        modules.add(moduleId);
    }

    public void deleteModule(String moduleId) {
        modules.remove(moduleId);
    }

    public boolean isInited(String moduleId) {
        return modules.contains(moduleId);
    }
}
