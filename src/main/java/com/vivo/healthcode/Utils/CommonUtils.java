/*
 * Static helpers shared by the widget and the about screen: a night-mode lookup, building
 * accessibility labels, a check that a package exists, and a walk up the view tree to the widget
 * host. The two public static fields are shared mutable state. WidgetRoot's click debounce reads
 * and writes lastClickTime, and AboutActivity caches the app version in versionName.
 */
package com.vivo.healthcode.Utils;

import androidx.annotation.Keep;

import com.vivo.healthcode.Utils.LogUtils;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import com.vivo.healthcode.R;

import vivo.util.VLog;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public static long lastClickTime = 0;
    public static String versionName = "";

    /**
     * Masking keeps only the night bits, so the result compares directly with
     * Configuration.UI_MODE_NIGHT_YES, NO or UNDEFINED.
     */
    public static int getNightMode(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static String buildAccessibleName(Context context, String origin) {
        // A null or empty origin gives an empty string; otherwise the scan_button text is appended
        // after a hyphen, as in origin + "-" + scan_button.
        return TextUtils.isEmpty(origin) ? "" : origin + "-" + context.getString(R.string.scan_button);
    }

    public static boolean isAppInstalled(Context context, String appName ) {
        boolean installed = false;
        if(TextUtils.isEmpty(appName)){
            VLog.w(LogUtils.formatTag(TAG), "isInstalled appName is null!");
        } else {
            try {
                // When the package is missing, getPackageInfo throws; the catch turns that into
                // false, and an empty or null name returns false without any lookup.
                context.getPackageManager().getPackageInfo(appName, 256);
                installed = true;
            } catch (Exception e) {
                LogUtils.e(TAG,"isAppInstalled error",e);
            }
        }
        LogUtils.i(TAG, appName + " isAppInstalled:" + installed);
        return installed;
    }

    @Keep
    public static AppWidgetHostView getAppWidgetHostView(View childView) {
        AppWidgetHostView appWidgetHostView = null;
        if(childView != null) {
            do {
                if (childView.getParent() == null) {
                    break;
                }else {
                    if (childView.getParent() instanceof View) {
                        childView = (View) childView.getParent();
                        if (childView instanceof AppWidgetHostView) {
                            appWidgetHostView = (AppWidgetHostView) childView;
                            break;
                        }
                    }else {
                        LogUtils.i(TAG, "getAppWidgetHostView View:"+childView);
                        break;
                    }
                }
            }
            while(childView != null);
        }
        LogUtils.i(TAG, "getAppWidgetHostView appWidgetHostView:"+appWidgetHostView);
        return appWidgetHostView;
    }

}
