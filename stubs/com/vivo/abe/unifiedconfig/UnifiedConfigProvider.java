package com.vivo.abe.unifiedconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's unified-config provider (authority com.vivo.abe.unifiedconfig.provider,
 * another program). It keeps the config files published to it by target identifier and serves
 * them as util/ConfigUtils queries them: selection args (identifier, proc id, version, app id),
 * one row (id, targetIdentifier, fileVersion, data blob). Publishing a file (insert with
 * targetIdentifier, fileVersion, data) sends the update broadcast that the daemon sends this app.
 */
public class UnifiedConfigProvider extends ContentProvider {
    public static final String AUTHORITY = "com.vivo.abe.unifiedconfig.provider";
    private final Map<String, ContentValues> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "targetIdentifier", "fileVersion", "data"});
        ContentValues file = selectionArgs == null ? null : files.get(selectionArgs[0]);
        if (file != null) {
            cursor.addRow(new Object[]{1, file.getAsString("targetIdentifier"), file.getAsString("fileVersion"),
                    file.getAsByteArray("data")});
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String identifier = values.getAsString("targetIdentifier");
        files.put(identifier, new ContentValues(values));
        getContext().sendBroadcast(new Intent("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode"));
        return Uri.withAppendedPath(uri, identifier);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
