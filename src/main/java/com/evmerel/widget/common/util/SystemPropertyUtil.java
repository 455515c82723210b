/*
 * Reads Android system properties by reflectively calling the static getters of
 * android.os.SystemProperties, falling back to the caller's default whenever reflection fails.
 * Each call resolves the class and method afresh; nothing is cached.
 */
package com.evmerel.widget.common.util;

import java.lang.reflect.Method;

public class SystemPropertyUtil {
    public static final String TAG = "SystemPropertyUtil";

    /**
     * Any failure, such as the class being absent or the call being refused, is logged through
     * VivoLog.e and the default is returned unchanged. Passing the Class as receiver is harmless
     * because the target method is static.
     */
    public static String get(String key, String defaultValue) {
        String result = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            result = (String) get.invoke(c, key, defaultValue);
        } catch (Exception e) {
            VivoLog.e(TAG, "get", e);
        }
        return result;
    }

    public static int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getInt = c.getMethod("getInt", String.class, Integer.TYPE);
            // The default is boxed for Method.invoke, and the boxed result is unwrapped back to a
            // primitive int.
            result = ((Integer) getInt.invoke(c, key, Integer.valueOf(defaultValue))).intValue();
        } catch (Exception e) {
            VivoLog.e(TAG, "getInt", e);
        }
        return result;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getBoolean = c.getMethod("getBoolean", String.class, Boolean.TYPE);
            result = ((Boolean) getBoolean.invoke(c, key, Boolean.valueOf(defaultValue))).booleanValue();
        } catch (Exception e) {
            VivoLog.e(TAG, "getBoolean", e);
        }
        return result;
    }

    public static long getLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getLong = c.getMethod("getLong", String.class, Long.TYPE);
            result = ((Long) getLong.invoke(c, key, Long.valueOf(defaultValue))).longValue();
        } catch (Exception e) {
            VivoLog.e(TAG, "getLong", e);
        }
        return result;
    }

    /**
     * Parsed from the string getter, whose default is the float's own string form, so a missing
     * property round-trips to defaultValue. A value like "1.5" gives 1.5f, while a non-numeric one
     * throws NumberFormatException, which is caught and yields defaultValue.
     */
    public static float getFloat(String key, float defaultValue) {
        float result = defaultValue;
        try {
            String value = get(key, String.valueOf(defaultValue));
            result = Float.parseFloat(value);
        } catch (Exception e) {
            VivoLog.e(TAG, "getFloat", e);
        }
        return result;
    }
}
