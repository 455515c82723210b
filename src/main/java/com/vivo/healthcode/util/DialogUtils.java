/*
 * Shows a Dialog after checking that it exists, is not already showing and has a usable host, and
 * reports whether show() ran without throwing.
 */
package com.vivo.healthcode.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import vivo.util.VLog;

public final class DialogUtils {

    /**
     * Returns false for a null dialog, one already showing, a null context, a finishing or
     * destroyed Activity, or any exception.
     */
    public static boolean showDialog(Context context, Dialog dialog) {
        try {
            if (dialog == null) {
                VLog.w("DialogUtils", "[showDialog] failed dialog is null!");
                return false;
            }
            if (dialog.isShowing()) {
                VLog.w("DialogUtils", "[showDialog] failed dialog is showing");
                return false;
            }
            if (context == null) {
                VLog.w("DialogUtils", "[showDialog] failed context is null");
                return false;
            }

            if (context instanceof Activity) {
                VLog.d("DialogUtils", "[showDialog] context is Activity");
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    VLog.w("DialogUtils", "[showDialog] activity is finished!");
                    return false;
                }
            } else {
                VLog.d("DialogUtils", "[showDialog] context is application");
                // Without an Activity there is no window token, so the dialog is given an overlay
                // window type, which needs the overlay permission to be shown.
                Window window = dialog.getWindow();
                if (window != null) {
                    // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 (O); older
                    // releases use TYPE_SYSTEM_ALERT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            }

            dialog.show();
            VLog.w("DialogUtils", "[showDialog] success");
            return true;
        } catch (Exception e) {
            VLog.e("DialogUtils", "[showDialog]" + e);
            return false;
        }
    }
}
