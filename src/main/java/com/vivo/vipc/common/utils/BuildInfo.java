/*
 * Returns the context's package name.
 */
package com.vivo.vipc.common.utils;

import android.content.Context;

public class BuildInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
