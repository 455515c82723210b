/*
 * Converts dp to px, preferring the display's initial density, read by reflection, over the
 * current system density. The reflected class, methods and density are cached in static fields, so
 * the lookup repeats until it succeeds once. The instance field is a lazily created singleton slot
 * that ResponsiveState fills.
 */
package app.grid;

import android.content.res.Resources;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Combines dp conversion and emoji-aware deletion (the deletion, the view constructor and the
 * listener callbacks are in src/main/unbuilt/app/grid/GridMetrics.unreached.java).
 */
public final class GridMetrics {
  public static int defaultDisplayDensity = -1;
  public static Class windowManagerGlobalClass;
  public static Method densityMethod, windowManagerServiceMethod;
  public static volatile GridMetrics instance;
  public static GridMetrics fallbackInstance;

  public GridMetrics() {}

  public static int dpToPx(float dpValue) {
    float density = Resources.getSystem().getDisplayMetrics().density;
    // A value of -1 means not yet known; any Throwable during the lookup is logged and leaves it
    // at -1, so the next call tries again.
    if (defaultDisplayDensity == -1) {
      try {
        if (windowManagerGlobalClass == null) {
          windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
        }
        if (windowManagerServiceMethod == null) {
          windowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
        }
        windowManagerServiceMethod.setAccessible(true);
        Object windowManagerService = windowManagerServiceMethod.invoke(windowManagerGlobalClass);
        if (densityMethod == null) {
          densityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", new Class[]{int.class});
        }
        densityMethod.setAccessible(true);
        defaultDisplayDensity = (Integer) densityMethod.invoke(windowManagerService, new Object[]{Display.DEFAULT_DISPLAY});
        reflect.w_2.logDebug("GridSystemFactory", "getDefaultDisplayDensity sucess" + " , value : " + defaultDisplayDensity + ", density : " + Resources.getSystem().getDisplayMetrics().density);
      } catch (Throwable e) {
        reflect.w_2.logDebug("GridSystemFactory", "getDefaultDisplayDensity error , " + e.getMessage());
      }
    }
    // Densities under 160 are ignored. A density of 480 gives 3.0, so 8 dp becomes 24 px; without
    // a value, the system density is used.
    if (defaultDisplayDensity != -1 && defaultDisplayDensity >= 160) {
      density = defaultDisplayDensity / 160f;
    }
    return Math.round(dpValue * density);
  }
}
