package com.vivo.minscreen_sdk.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.util.Locale;

/**
 * Texts for the mini-screen conflict dialog.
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
}
