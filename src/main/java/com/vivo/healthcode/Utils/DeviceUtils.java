/*
 * Reads device capabilities and screen size. isSupportDynamicBlur combines a reflective platform
 * feature check with a settings value whose key depends on metadata in the system settings
 * package. The screen-size methods share one lazily cached WindowManager taken from the
 * application instance.
 */
package com.vivo.healthcode.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.vivo.healthcode.HealthCodeApplication;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    private static WindowManager mWindowManager;

    /**
     * Returns true only when the feature flag is present and the chosen settings value is 1; the
     * settings default of 1 means an unset value counts as enabled, and any exception yields
     * false.
     */
    public static boolean isSupportDynamicBlur() {
        boolean mSupport = false;
        try {
            mSupport = isFeatureSupport("vivo.software.rtblur");
            if (mSupport) {
                Context context = HealthCodeApplication.getAppContext();
                if (isSupportRealtimeBlurSwitch(context)) {
                    mSupport = Settings.System.getInt(context.getContentResolver(), "realtime_blur_state", 1) == 1;
                } else {
                    mSupport = Settings.System.getInt(context.getContentResolver(), "enhanced_dynamic_effects", 1) == 1;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "isSupportDynamicBlur error:" + e.getMessage());
        }
        Log.d(TAG, "isSupportDynamicBlur " + mSupport);
        return mSupport;
    }

    public static boolean isFeatureSupport(String feature) {
        boolean mSupport = false;
        try {
            // android.util.FtFeature is looked up by reflection, so on devices without that class
            // the exception is caught and the feature reads as unsupported.
            Class clazz = Class.forName("android.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", new Class[]{String.class});
            // invoke is given the Class as receiver; for a static method the receiver is ignored.
            mSupport = (Boolean) method.invoke(clazz, new Object[]{feature});
            Log.d(TAG, "isFeatureSupport " + mSupport);
        } catch (Exception e) {
            Log.w(TAG, "isFeatureSupport error:" + e.getMessage());
        }
        return mSupport;
    }

    private static boolean isSupportRealtimeBlurSwitch(Context context) {
        boolean support = false;
        String settingsPkg = "com.android.settings";
        try {
            // GET_META_DATA is needed, otherwise metaData is null and the switch counts as
            // unsupported; a missing package throws and also gives false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(settingsPkg, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                support = applicationInfo.metaData.getBoolean("realtime_blur_switch_support", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "isSupportRealtimeBlurSwitch", e);
        }
        Log.d(TAG, "isSupportRealtimeBlurSwitch " + support);
        return support;
    }

    public static WindowManager getWindowManager(){
        if (mWindowManager == null){
            mWindowManager = (WindowManager) HealthCodeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public static int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display size, including areas taken by system bars,
        // unlike getMetrics.
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
