/*
 * Shows a Dialog only after checks that avoid showing on a context that can no longer host it,
 * returning whether show() completed without an exception.
 */
package com.vivo.healthcode.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DialogUtils {
    private final static String TAG = "DialogUtils";
    public static boolean showDialog(Context context,Dialog dialog){
        try {
            if (dialog == null){
                LogUtils.w(TAG,"[showDialog] failed dialog is null!");
                return false;
            }
            if (dialog.isShowing()){
                LogUtils.w(TAG,"[showDialog] failed dialog is showing");
                return false;
            }
            if (context == null){
                LogUtils.w(TAG,"[showDialog] failed context is null");
                return false;
            }
            // An Activity that is finishing or destroyed has no usable window token, so show()
            // would fail; the dialog is refused here instead.
            if (context instanceof Activity){
                LogUtils.d(TAG,"[showDialog] context is Activity");
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()){
                    LogUtils.w(TAG,"[showDialog] activity is finished!");
                    return false;
                }
            }else { //Application 或者 Service
                LogUtils.d(TAG,"[showDialog] context is application");
                // Any other context has no activity window, so the dialog window is made an
                // overlay; TYPE_SYSTEM_ALERT is deprecated from Android O, which uses
                // TYPE_APPLICATION_OVERLAY instead.
                if (dialog.getWindow() != null){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }else {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            }
            dialog.show();
            LogUtils.w(TAG,"[showDialog] success");
            return true;
        }catch (Exception e){
            LogUtils.e(TAG,"[showDialog]" + e);
        }
        return false;
    }
}
