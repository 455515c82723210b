/*
 * Reports whether dynamic blur is available and gives the real screen size. Blur support needs
 * both a platform feature check, made by reflection on android.util.FtFeature, and an enabled
 * Settings.System switch whose key is picked from meta-data in the system settings app. Screen
 * sizes come from the display's real metrics through a WindowManager cached on first use.
 */
package com.vivo.healthcode.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vivo.healthcode.HealthCodeApplication;

import java.lang.reflect.Method;

public final class DeviceUtils {

    private static WindowManager windowManager;

    /**
     *
     * 是否支持动态模糊效果
     *
     * @return true 支持动感特效，false　不支持动感特效
     */
    public static boolean isDynamicBlurSupported() {
        // Starts false, so any exception on the way reports no support.
        boolean isSupport = false;
        try {
            isSupport = isFeatureSupported("vivo.software.rtblur");
            if (isSupport) {
                Context context = HealthCodeApplication.getAppContext();
                // Either key reads as enabled when absent, because the default passed is 1.
                if (isRealtimeBlurSwitchSupported(context)) {
                    isSupport = Settings.System.getInt(context.getContentResolver(),
                            "realtime_blur_state", 1) == 1;
                } else {
                    isSupport = Settings.System.getInt(context.getContentResolver(),
                            "enhanced_dynamic_effects", 1) == 1;
                }
            }
        } catch (Exception e) {
            Log.w("DeviceUtils", "isSupportDynamicBlur error:" + e.getMessage());
        }
        Log.d("DeviceUtils", "isSupportDynamicBlur " + isSupport);
        return isSupport;
    }

    /**
     * Reads realtime_blur_switch_support from the meta-data of com.android.settings; a missing
     * package, meta-data bundle or key all give false.
     */
    private static boolean isRealtimeBlurSwitchSupported(Context context) {
        ApplicationInfo appInfo = null;
        boolean support = false;
        try {
            appInfo = context.getPackageManager().getApplicationInfo("com.android.settings",
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    support = appInfo.metaData.getBoolean("realtime_blur_switch_support", false);
                }
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", "isSupportRealtimeBlurSwitch", e);
        }

        Log.d("DeviceUtils", "isSupportRealtimeBlurSwitch " + support);
        return support;
    }

    /**
     * On builds without FtFeature or its isFeatureSupport(String) method the reflective lookup
     * throws and false is returned.
     */
    private static boolean isFeatureSupported(String type){
        boolean support = false;
        try {
            // get FtFeature Class
            Class<?> clazz = Class.forName("android.util.FtFeature");
            // get isFeatureSupport()
            Method method = clazz.getMethod("isFeatureSupport", String.class);
            // use FtFeature to call isFeatureSupport()
            support = (Boolean) method.invoke(clazz, type);
            Log.d("DeviceUtils", "isFeatureSupport " + support);
        } catch (Exception e) {
            Log.w("DeviceUtils", "isFeatureSupport error:" + e.getMessage());
        }
        return support;
    }


    /**
     * Fetched once from the application object and reused by both size methods.
     */
    public static WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) HealthCodeApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        // getRealMetrics reports the full display without subtracting system bars, so this is the
        // physical width in pixels for the current rotation.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
