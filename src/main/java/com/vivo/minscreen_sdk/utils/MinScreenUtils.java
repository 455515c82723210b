package com.vivo.minscreen_sdk.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.FtFeature;
import android.view.Display;

import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Texts for the mini-screen conflict dialog, and the phone's state as the mini screen needs it.
 */
public final class MinScreenUtils {
    private static final String PLACEHOLDER = "%1$s";

    private MinScreenUtils() {
    }

    public static String getAppLabel(Context context, ResolveInfo info) {
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    /** The quote before the first app name of a message, e.g. "「" of "「%1$s」 is on". */
    public static String formatPrefix(String message) {
        int index = message.indexOf(PLACEHOLDER);
        return index > 0 && !Character.isLetterOrDigit(message.charAt(index - 1))
                && !Character.isWhitespace(message.charAt(index - 1)) ? message.substring(index - 1, index) : "";
    }

    /** The quote after the first app name, e.g. "」". */
    public static String formatSuffix(String message) {
        int index = message.indexOf(PLACEHOLDER) + PLACEHOLDER.length();
        return index >= PLACEHOLDER.length() && index < message.length()
                && !Character.isLetterOrDigit(message.charAt(index))
                && !Character.isWhitespace(message.charAt(index)) ? message.substring(index, index + 1) : "";
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /** The default display's state: Display.STATE_OFF (1), STATE_ON (2), STATE_DOZE (3)... */
    public static int getScreenState(Context context) {
        return ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY).getState();
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /** Whether the ROM runs the mini screen itself. */
    public static boolean isSupportMinScreen() {
        return FtFeature.isFeatureSupport("vivo.software.minscreen");
    }

    /** The phone shuts down: the mini screen goes off, so that it doesn't come back at boot. */
    public static void handleShutdown(Context context) {
        Settings.System.putInt(context.getContentResolver(), MinScreenManager.KEY_ENABLED, 0);
    }

    /** Calls a method that the ROM may lack; null when it can't. */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            LogUtil.w("MinScreenUtils", "invokeMethod " + name + ": " + e);
            return null;
        }
    }
}
