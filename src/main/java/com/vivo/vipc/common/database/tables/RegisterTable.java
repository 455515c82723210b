/*
 * Builds the provider URI of the register table.
 */
package com.vivo.vipc.common.database.tables;

import android.net.Uri;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

public class RegisterTable {
    public static Uri getTableUri() {
        // Reads sAuthority on each call, so initAuthorityPrefix must run first.
        return Uri.parse("content://" + VipcDbConstants.sAuthority + "/register");
    }
}
