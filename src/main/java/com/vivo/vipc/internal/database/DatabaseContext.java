package com.vivo.vipc.internal.database;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Keeps the bus database in /data/bbkcore where the phone lets the app write there (BusUtil looks
 * for it there after an IO error), else in the app's own database folder.
 */
class DatabaseContext extends ContextWrapper {
    private static final File SHARED_DIR = new File("/data/bbkcore");

    private DatabaseContext(Context base) {
        super(base);
    }

    static Context wrap(Context context) {
        return new DatabaseContext(context);
    }

    @Override
    public File getDatabasePath(String name) {
        if (SHARED_DIR.isDirectory() && SHARED_DIR.canWrite()) {
            return new File(SHARED_DIR, name);
        }
        return super.getDatabasePath(name);
    }
}
