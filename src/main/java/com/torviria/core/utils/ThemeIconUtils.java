/*
 * Keeps static copies of the system theme colour and corner values and derives an icon colour.
 * init, effective once w_2.getRomVersionFallback() is at least 13, fills them through
 * refreshSystemThemeValues and registers that method as a change listener; until then they hold -1
 * or null. Version 14 and up reads the colour wheel list, 13 the primary and secondary colours.
 * getThemeIconColor needs none of these and works from constants, w_2.getMergedRomVersion and
 * night mode.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.Color;

import com.vivo.framework.themeicon.ThemeIconManager;

import java.util.Arrays;

import reflect.w_2;

public abstract class ThemeIconUtils {

    /** A view that follows the system theme colours: w_2.applyToolbarColor picks one of these by ROM version and mode. */
    public interface ISystemColorRom14 {
        void setMyDynamicColor();

        void setMyDynamicColorNightMode();

        void setViewDefaultColor();

        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);
    }

    public static boolean initialized = false;
    public static final int baseThemeColor = Color.parseColor("#579CF8");
    public static final int defaultThemeColor = Color.parseColor("#579CF8");
    public static final int fallbackThemeColor = Color.parseColor("#579CF8");
    public static final int darkThemeColor = Color.parseColor("#0F77FF");
    public static final boolean darkModeSupported = true;
    public static Object systemColorToken;
    public static int[] systemColorWheelList;
    /**
     * These stay -1 until a successful refresh; from 14 the primary and secondary colours are
     * never read and keep their prior values.
     */
    public static int systemColorMode = -1;
    public static int systemPrimaryColor = -1;
    public static int systemSecondaryColor = -1;
    public static Object systemFilletToken;
    public static Object filletToken;
    public static int systemFilletLevel = -1;
    public static int systemFillet = -1;

    public static int getThemeIconColor(Context context) {
        int themeIconColor = baseThemeColor;
        // Both constants come from the same string, so the choice always depends on
        // w_2.getMergedRomVersion(context).
        if (baseThemeColor == defaultThemeColor) {
            themeIconColor = w_2.getMergedRomVersion(context) >= 15.0f ? darkThemeColor : fallbackThemeColor;
        }
        // In night mode the colour is toned by 10%: from 15 it is mixed 90/10 with white and
        // rounded, so #0F77FF becomes red 39, green 133, blue 255; below 15 each channel is scaled
        // by 0.9 and truncated, so #579CF8 becomes 78, 140, 223. Alpha is kept.
        if (darkModeSupported && isNightMode(context)) {
            if (w_2.getMergedRomVersion(context) >= 15.0f) {
                float r = (Color.red(themeIconColor) * 0.9f) + (Color.red(-1) * 0.1f);
                float g = (Color.green(themeIconColor) * 0.9f) + (Color.green(-1) * 0.1f);
                float b = (Color.blue(themeIconColor) * 0.9f) + (Color.blue(-1) * 0.1f);
                return Color.argb(Color.alpha(themeIconColor), Math.round(r), Math.round(g), Math.round(b));
            }
            return Color.argb(Color.alpha(themeIconColor), (int) (Color.red(themeIconColor) * 0.9f), (int) (Color.green(themeIconColor) * 0.9f), (int) (Color.blue(themeIconColor) * 0.9f));
        }
        return themeIconColor;
    }

    public static void init() {
        float romVersion = w_2.getRomVersionFallback();
        // initialized is set only after everything succeeds, so a failed init is retried on the
        // next call.
        if (initialized || romVersion < 13.0f) {
            return;
        }
        try {
            LogUtils.debug("VThemeIconUtilsDemestic", "init start vcore_5.1.1.3");
            refreshSystemThemeValues();
            ThemeIconManager themeIconManager = ThemeIconManager.getInstance();
            // Each listener matches what refreshSystemThemeValues reads for the version: colour
            // wheel from 14, primary and secondary colours before; corner changes in both.
            if (romVersion >= 14.0f) {
                themeIconManager.registerSystemColorWheelChangeListener(ThemeIconUtils::refreshSystemThemeValues);
            } else {
                themeIconManager.registerSystemColorChangeListener(ThemeIconUtils::refreshSystemThemeValues);
            }
            themeIconManager.registerSystemFilletChangeListener(ThemeIconUtils::refreshSystemThemeValues);
            initialized = true;
            LogUtils.debug("VThemeIconUtilsDemestic", "init end");
        } catch (Throwable throwable) {
            LogUtils.error("VThemeIconUtilsDemestic", throwable.toString());
        }
    }

    public static void refreshSystemThemeValues() {
        float romVersion = w_2.getRomVersionFallback();
        if (romVersion < 13.0f) {
            return;
        }
        try {
            LogUtils.debug("VThemeIconUtilsDemestic", "resetThemeIconResource start");
            ThemeIconManager themeIconManager = ThemeIconManager.getInstance();
            systemColorMode = themeIconManager.getSystemColorMode();
            LogUtils.debug("VThemeIconUtilsDemestic", "sSystemColorMode = " + systemColorMode);
            if (romVersion >= 14.0f) {
                systemColorWheelList = themeIconManager.getSystemColorWheelIntArray();
                LogUtils.debug("VThemeIconUtilsDemestic", "sSystemColorList = " + Arrays.toString(systemColorWheelList));
            } else {
                systemPrimaryColor = themeIconManager.getSystemPrimaryColor();
                systemSecondaryColor = themeIconManager.getSystemSecondaryColor();
                LogUtils.debug("VThemeIconUtilsDemestic", "sPrimaryColor = " + systemPrimaryColor + ", sSecondaryColor = " + systemSecondaryColor);
            }
            systemFilletLevel = themeIconManager.getSystemFilletLevel();
            systemFillet = themeIconManager.getSystemFillet();
            LogUtils.debug("VThemeIconUtilsDemestic", "sSystemFilletLevel = " + systemFilletLevel + ", sSystemFillet = " + systemFillet);
            LogUtils.debug("VThemeIconUtilsDemestic", "resetThemeIconResource end");
        } catch (Throwable throwable) {
            LogUtils.error("VThemeIconUtilsDemestic", throwable.toString());
        }
    }

    public static boolean isNightMode(Context context) {
        // 48 masks the night bits of uiMode and 32 means night, so an undefined setting counts as
        // day.
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }
}
