package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

public class NotificationTable {
    public static Uri getTableUri() {
        return Uri.parse("content://" + VipcDbConstants.sAuthority + "/notification");
    }

    /**
     * The table URI with each segment of the module path appended, or null without a module path.
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String modulePath) {
        if (TextUtils.isEmpty(modulePath)) {
            return null;
        }
        Uri.Builder builder = getTableUri().buildUpon();
        for (String segment : modulePath.split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return builder;
    }
}
