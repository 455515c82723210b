/*
 * Calls a hidden setNightMode(int) on the given view by reflection with the argument 0, looking it
 * up on View from Android Q onward and on a device-specific base view class before that; every
 * failure is silently ignored.
 */
package a.a.b.a.display;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 用来针对当前 view 设置夜间模式
 */
public final class NightModeHelper {
    public static void applyNightMode(View v) {
        try {
            String targetClzPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "android.view.View" : "android.view.VivoBaseView";
            Class super_ = Class.forName(targetClzPath);
            Method method = super_.getDeclaredMethod("setNightMode", int.class);
            method.setAccessible(true);
            method.invoke(v, 0);
        } catch (Exception e) {
        }
    }
}
