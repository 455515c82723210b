/*
 * Closes a cursor, skipping null and swallowing any RuntimeException thrown by close.
 */
package com.vivo.vcodecommon.io;

import android.database.Cursor;

public final class IoUtil {
    private IoUtil() {
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException ignored) {
                // already closed
            }
        }
    }
}
