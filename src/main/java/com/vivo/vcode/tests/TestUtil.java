package com.vivo.vcode.tests;

import android.util.Log;

/**
 * Test switches. Sensitive values (ids, uris) are logged only when the tag "VCodeSensitive" is
 * loggable at VERBOSE (adb shell setprop log.tag.VCodeSensitive VERBOSE).
 */
public final class TestUtil {
    private TestUtil() {
    }

    public static boolean isLogSensitiveTestMode() {
        return Log.isLoggable("VCodeSensitive", Log.VERBOSE);
    }
}
