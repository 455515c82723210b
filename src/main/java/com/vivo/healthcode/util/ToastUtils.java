/*
 * Shows a short text message by adding a text view straight to the WindowManager and removing it
 * 2000 ms later. The view comes from ToastPresenter.getTextToastView by reflection or else from a
 * standard Toast; when neither yields one, a plain Toast is shown and null is returned.
 */
package com.vivo.healthcode.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import vivo.util.VLog;

public final class ToastUtils {

    public static View showCustomToast(Context context, CharSequence content) {
        View view = (View) CommonUtils.invokeStaticMethod("android.widget.ToastPresenter", "getTextToastView", new Class<?>[]{Context.class, CharSequence.class}, new Object[]{context, content});
        if(view == null){
            view = Toast.makeText(context, content, Toast.LENGTH_SHORT).getView();
        }
        if(view == null){
            Toast.makeText(context, content, 2000).show();
            return null;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 288 dp wide and placed 60 dp above the bottom: at density 3 that is 864 px wide and 180
        // px up.
        layoutParams.width = DimensionUtils.dpToPx(context, 288.0f);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
        layoutParams.setTitle("WindowToast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = DimensionUtils.dpToPx(60);
        try {
            Class layoutParamsClass = WindowManager.LayoutParams.class;
            // When the build lacks preferedDisplay, getField throws, the error is logged and the
            // window keeps its default display.
            Field field = layoutParamsClass.getField("preferedDisplay");
            field.setAccessible(true);
            field.set(layoutParams, 1);
        } catch (Exception ex) {
            VLog.e("WindowToast", "showToast, set field occur exception: " + ex);
        }
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, layoutParams);
            // The tag marks the view as on screen; the delayed task clears it before removing, so
            // removal happens once.
            view.setTag("show");
            int delayTime = 2000;
            final View toastView = view;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (toastView.getTag() != null) {
                            toastView.setTag(null);
                            windowManager.removeViewImmediate(toastView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delayTime);
        } catch (Exception ex) {
            VLog.e("WindowToast", "showToast, addView error. e = " + ex);
        }
        // The view is returned even if addView failed, so non-null does not mean it was shown.
        return view;
    }

}
