package com.vivo.vcodeimpl.storage.prefs;

import android.content.Context;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * The device identifiers' preference file; flush writes pending changes to disk before the
 * process dies.
 */
public final class IdentifierStore {
    public static final String PREFS_NAME = "vcode_identifier";

    private IdentifierStore() {
    }

    public static void flush() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().commit();
        }
    }
}
