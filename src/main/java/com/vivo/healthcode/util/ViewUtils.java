/*
 * Calls setNightMode(0) on a view by reflection, finding the method on View from API 29 (Q) and on
 * VivoBaseView on earlier releases; a missing class or method, or any other failure, is ignored.
 */
package com.vivo.healthcode.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public final class ViewUtils {
    public static void forceLightMode(View v) {
        try {
            Class viewClass;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                viewClass = Class.forName("android.view.View");
            } else {
                viewClass = Class.forName("android.view.VivoBaseView");
            }
            Method method = viewClass.getMethod("setNightMode", int.class);
            if (method != null) {
                method.invoke(v, 0);
            }
        } catch (Exception e) {
        }
    }
}
