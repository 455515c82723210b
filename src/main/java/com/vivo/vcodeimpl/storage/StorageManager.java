/*
 * Gives modules a storage facade that forwards setup and removal to the shared TraceDatabase.
 */
package com.vivo.vcodeimpl.storage;

import com.vivo.vcodeimpl.db.trace.TraceDatabase;

/**
 * A module's stored events: its table in the trace database.
 */
public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public void initModule(String moduleId) {
        // Preparing the module's table is left entirely to the inherited initTable.
        TraceDatabase.getInstance().initTable(moduleId);
    }

    public void deleteModule(String moduleId) {
        // Drops the table and its cached counts together; a module with no table is a no-op.
        TraceDatabase.getInstance().dropTable(moduleId);
    }
}
