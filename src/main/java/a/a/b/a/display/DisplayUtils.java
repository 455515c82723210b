/*
 * Reads screen size and refresh rate from the default display through the window service, and
 * reads system properties through reflection. Width and height fall back to a density-scaled 1080
 * by 2400 when the display reports zero. The refresh rate is snapped to one of six nominal values,
 * and SpringAnimation uses that value to choose its per-frame time step.
 */
package a.a.b.a.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 用来获取当前屏幕宽高、刷新率以及系统属性
 */
public final class DisplayUtils {
    /**
     * Each band is half-open, from MIN inclusive to MAX exclusive, so neighbouring bands share a
     * boundary without overlapping; exactly 59 falls into the 60 band.
     */
    private static final float REFRESH_RATE_30_MIN = 20;
    private static final float REFRESH_RATE_30_MAX = 59;
    private static final int REFRESH_RATE_30 = 30;

    private static final float REFRESH_RATE_60_MIN = 59;
    private static final float REFRESH_RATE_60_MAX = 65;
    private static final int REFRESH_RATE_60 = 60;

    private static final float REFRESH_RATE_72_MIN = 65;
    private static final float REFRESH_RATE_72_MAX = 90;
    private static final int REFRESH_RATE_72 = 72;

    private static final float REFRESH_RATE_90_MIN = 90;
    private static final float REFRESH_RATE_90_MAX = 120;
    private static final int REFRESH_RATE_90 = 90;

    private static final float REFRESH_RATE_120_MIN = 120;
    private static final float REFRESH_RATE_120_MAX = 140;
    private static final int REFRESH_RATE_120 = 120;

    private static final float REFRESH_RATE_144_MIN = 140;
    private static final float REFRESH_RATE_144_MAX = 150;
    private static final int REFRESH_RATE_144 = 144;

    /**
     * Fallback sizes in density-independent units, converted to pixels only when the display
     * reports a zero size.
     */
    private static final int CRITICAL_SCREEN_WIDTH = 1080;
    private static final int CRITICAL_SCREEN_HEIGHT = 2400;

    public static int getScreenWidth(final Context context) {
        DisplayMetrics md = new DisplayMetrics();
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (vm != null) {
            vm.getDefaultDisplay().getMetrics(md);
        }
        // Zero means the metrics were never filled (no window service) or the display reported
        // nothing; with density 2.75 the fallback is (int)(2.75 × 1080 + 0.5) = 2970, where the +
        // 0.5 rounds to the nearest pixel.
        if (md.widthPixels == 0) {
            md.widthPixels = (int) (context.getApplicationContext().getResources().getDisplayMetrics().density * CRITICAL_SCREEN_WIDTH + 0.5F);
        }
        return md.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        DisplayMetrics md = new DisplayMetrics();
        WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (vm != null) {
            vm.getDefaultDisplay().getMetrics(md);
        }
        // Same fallback as the width but from 2400; density 3.0 gives 7200.
        if (md.heightPixels == 0) {
            md.heightPixels = (int) (context.getApplicationContext().getResources().getDisplayMetrics().density * CRITICAL_SCREEN_HEIGHT + 0.5F);
        }
        return md.heightPixels;
    }

    public static String getSystemProperty(final String key, final String def) {
        try {
            // The hidden properties class is reached by reflection and its static get(key, def) is
            // invoked; for a static method the receiver argument is ignored. Any failure,
            // including the class being absent, returns def.
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            Object target = method.invoke(clz, key, def);
            return (String) target;
        } catch (Exception e) {
            return def;
        }
    }


    public static int getRefreshRate2(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The truncated raw rate is the default, so a rate outside every band (below 20, or 150
        // and above) comes back as its integer part; 165.0 gives 165.
        float refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        int refreshInt = (int) refreshRate;
        // Near values snap down or up to a nominal rate: 59.94 becomes 60, 89.9 becomes 72 because
        // the 72 band runs up to 90, and 119.9 becomes 90.
        if (refreshRate >= REFRESH_RATE_30_MIN && refreshRate < REFRESH_RATE_30_MAX) {
            refreshInt = REFRESH_RATE_30;
        } else if (refreshRate >= REFRESH_RATE_60_MIN && refreshRate < REFRESH_RATE_60_MAX) {
            refreshInt = REFRESH_RATE_60;
        } else if (refreshRate >= REFRESH_RATE_72_MIN && refreshRate < REFRESH_RATE_72_MAX) {
            refreshInt = REFRESH_RATE_72;
        } else if (refreshRate >= REFRESH_RATE_90_MIN && refreshRate < REFRESH_RATE_90_MAX) {
            refreshInt = REFRESH_RATE_90;
        } else if (refreshRate >= REFRESH_RATE_120_MIN && refreshRate < REFRESH_RATE_120_MAX) {
            refreshInt = REFRESH_RATE_120;
        } else if (refreshRate >= REFRESH_RATE_144_MIN && refreshRate < REFRESH_RATE_144_MAX) {
            refreshInt = REFRESH_RATE_144;
        }
        return refreshInt;
    }

}
