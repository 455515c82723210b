/*
 * Holds the process-wide provider authority and derives the database file's name and paths from
 * the context's package.
 */
package com.vivo.vipc.common.database.constants;

import android.content.Context;

/**
 * The bus provider's authority ("<package>.vipc", as CallProxy and AsyncCallImp build it) and its
 * database's name and paths.
 */
public class VipcDbConstants {
    /**
     * Null until initAuthorityPrefix runs; for example, prefix "com.example" gives
     * "com.example.vipc".
     */
    public static String sAuthority;

    public static void initAuthorityPrefix(String prefix) {
        sAuthority = prefix + ".vipc";
    }

    public static boolean checkProviderExist(Context context, String authority) {
        // True when the PackageManager resolves a provider for the given authority.
        return context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    public static String getDatabaseName(Context context) {
        return context.getPackageName() + "_vipc.db";
    }

    public static String getDatabasePath(Context context) {
        return context.getDatabasePath(getDatabaseName(context)).getPath();
    }

    public static String getDatabaseJournalPath(Context context) {
        // SQLite's rollback journal sits next to the database with this suffix.
        return getDatabasePath(context) + "-journal";
    }
}
