/*
 * Static helpers for widget views: display refresh rate and size, dp/px conversion, scroll checks,
 * layout direction, and reflective access to platform and launcher internals. Reflection goes
 * through getAccessibleField and getAccessibleMethod, which return null instead of throwing.
 * getLauncherExtraWidgetParameters combines getAccessibleMethod with getLauncherAppWidgetHostView
 * and keeps the methods it finds in the shared static methodCache. Most reflective helpers catch
 * their exceptions, log them through VivoLog and fall back to null, false or a given default.
 */
package com.evmerel.widget.common.util;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import reflect.w_2;

public class VivoUtils {
    /**
     * Only getLauncherExtraWidgetParameters reads and fills this map, keyed by view hashCode;
     * entries are never removed.
     */
    public static final HashMap<Integer, Method> methodCache = new HashMap<>();
    public static final int NIGHT_MODE_SUPPORT = 1;
    public static final int NIGHT_MODE_NOT_SUPPORT = 0;
    public static final String TAG = "VivoUtils";
    public static final String SUPPORT_POP_UP_WINDOW = "vivo.supprot.widget.popup.window";

    public static int getRefreshRate(Context context) {
        float rate = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRefreshRate();
        VivoLog.d("getRefreshRate", "rate=" + rate);
        // Snaps the measured rate to a common bucket, where each band runs up to the next bucket:
        // 59.94 gives 60, 89.9 gives 72 and 119.9 gives 90. Below 20 or from 150 up, the rate is
        // just truncated, so 165.0 gives 165.
        return rate >= 20.0f && rate < 59.0f ? 30 : (rate >= 59.0f && rate < 65.0f) ? 60
                : (rate >= 65.0f && rate < 90.0f) ? 72
                : (rate >= 90.0f && rate < 120.0f) ? 90
                : (rate >= 120.0f && rate < 140.0f) ? 120
                : (rate >= 140.0f && rate < 150.0f) ? 144 : (int) rate;
    }

    public static int pxToDp(Context pContext, int pData) {
        // Dividing by density and adding 0.5 before the int cast rounds to nearest for positive
        // input: 100 px at density 2.75 is 36.36 + 0.5, giving 36.
        return (int) ((float) pData / pContext.getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dpToPx(Context pContext, float pData) {
        // Float overload with the same rounding: 16 dp at density 2.75 is 44.0 + 0.5, giving 44.
        return (int) (pData * pContext.getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static boolean isRtl() {
        Locale locale = Locale.getDefault();
        // TextUtils returns 1 (View.LAYOUT_DIRECTION_RTL) for right-to-left, judged from the
        // default locale rather than from any view's resolved direction.
        return TextUtils.getLayoutDirectionFromLocale(locale) == 1;
    }

    /**
     * Int overload used by getWindowHeight and getWindowWidth; it widens to float and rounds the
     * same way.
     */
    public static int dpToPx(Context pContext, int pData) {
        return (int) ((float) pData * pContext.getApplicationContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    public static boolean canScrollDown(View pView) {
        // A positive direction asks whether content can move toward its end; a ListView uses
        // canScrollList, and any other view uses canScrollVertically.
        return pView instanceof ListView ? ((ListView) pView).canScrollList(1) :
                pView.canScrollVertically(1);
    }

    public static Debug.MemoryInfo getMemoryInfo() {
        Debug.MemoryInfo memoryInfo = null;
        try {
            memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
        } catch (Exception e) {
            VivoLog.e(TAG, "getMemoryInfo exception:", e);
            // On failure the method returns null rather than a partly filled object, so callers
            // must check for null.
            memoryInfo = null;
        }

        return memoryInfo;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String res = defaultValue;
        try {
            // SystemProperties is a hidden platform class, so its static get(String, String) is
            // looked up by name, and the receiver passed to invoke is ignored.
            Class cls = Class.forName("android.os.SystemProperties");
            Class[] newInstanceClasses = new Class[]{String.class, String.class};
            Method get = cls.getMethod("get", newInstanceClasses);
            String value = (String) get.invoke(cls, key, defaultValue);
            res = value;
        } catch (Exception ignore) {
        }

        // Any failure, including a missing class or method, leaves res at defaultValue.
        return res;
    }

    public static Field getAccessibleField(Class<?> cl, String fieldName) {
        // getDeclaredField sees only fields declared on cl itself, not inherited ones. A null
        // class, an empty name, a missing field or denied access all yield null, and the failure
        // is logged.
        if (cl != null && !TextUtils.isEmpty(fieldName)) {
            Field field = null;

            try {
                field = cl.getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (Exception e) {
                VivoLog.d("VivoUtils", e.getMessage());
                field = null;
            }

            return field;
        } else {
            return null;
        }
    }

    public static Method getAccessibleMethod(Class<?> cl, String methodName, Class<?>... paramTypes) {
        // Same contract as getAccessibleField: the method must be declared on cl with exactly
        // paramTypes, or the result is null.
        if (cl != null && !TextUtils.isEmpty(methodName)) {
            Method method = null;

            try {
                method = cl.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
            } catch (Exception e) {
                VivoLog.d("VivoUtils", e.getMessage());
                method = null;
            }

            return method;
        } else {
            return null;
        }
    }

    // Drops the freeform shadow drawables held by the vivo decor view so they no longer reference the activity.
    public static void releaseActivityDrawables(Activity activity) {
        if (activity != null) {
            try {
                Window window = activity.getWindow();
                String debugInfo;
                if (window == null) {
                    debugInfo = "window null, return";
                    VivoLog.d("VivoUtils", debugInfo);
                    return;
                }

                View decorView = window.getDecorView();
                if (decorView == null) {
                    debugInfo = "decorView null, return";
                    VivoLog.d("VivoUtils", debugInfo);
                    return;
                }
                // If mVivoDecorView is absent, getDeclaredField throws and the catch only logs it,
                // so nothing is changed.
                Field vivoDecorViewField = decorView.getClass().getDeclaredField("mVivoDecorView");
                vivoDecorViewField.setAccessible(true);
                Object vivoDecorView = vivoDecorViewField.get(decorView);
                if (vivoDecorView == null) {
                    debugInfo = "vivoDecorView null, return";
                    VivoLog.d("VivoUtils", debugInfo);
                    return;
                }
                Class<?> decorViewClass = vivoDecorView.getClass();

                // All three field lookups happen before any write, so a missing field ends the
                // method with the decor view untouched.
                Field freeformBgDrawableField = decorViewClass.getDeclaredField("mFreeformShadowBackgroundDrawable");
                freeformBgDrawableField.setAccessible(true);

                Field freeformFocusDrawableField = decorViewClass.getDeclaredField("mFreeformNoFocusShadowBackgroundDrawable");
                freeformFocusDrawableField.setAccessible(true);

                Field backgroundViewField = decorViewClass.getDeclaredField("mBackgroundView");
                backgroundViewField.setAccessible(true);

                Object freeformBgDrawable = freeformBgDrawableField.get(vivoDecorView);
                Object freeformNoFocusDrawable = freeformFocusDrawableField.get(vivoDecorView);
                Object backgroundView = backgroundViewField.get(vivoDecorView);

                if (freeformBgDrawable instanceof Drawable) {
                    Drawable drawable = (Drawable) freeformBgDrawable;
                    // Clearing the callback stops the drawable from holding a reference back to
                    // its view.
                    drawable.setCallback(null);
                }

                if (freeformNoFocusDrawable instanceof Drawable) {
                    Drawable drawable = (Drawable) freeformNoFocusDrawable;
                    drawable.setCallback(null);
                }

                if (backgroundView instanceof View) {
                    View view = (View) backgroundView;
                    Drawable background = view.getBackground();
                    // The background view itself stays in its field; only its background is
                    // detached and that drawable's callback cleared.
                    view.setBackground(null);
                    if (background != null) {
                        background.setCallback(null);
                    }
                }

                // Only the two shadow fields are nulled. The values read above stay in locals, so
                // the log line below can still print them.
                freeformBgDrawableField.set(vivoDecorView, null);
                freeformFocusDrawableField.set(vivoDecorView, null);
                // System.gc is only a request, and the runtime may ignore it.
                System.gc();
                debugInfo = "setVivoActivityDrawableNull " + freeformBgDrawable + "; " + freeformNoFocusDrawable + "; " + backgroundView;
                VivoLog.d("VivoUtils", debugInfo);
            } catch (Exception e) {
                VivoLog.d("VivoUtils", e.getMessage());
            }
        }

    }

    public static boolean canScrollUp(View pView) {
        // A negative direction asks whether content can move back toward its start.
        return pView instanceof ListView ? ((ListView) pView).canScrollList(-1) :
                pView.canScrollVertically(-1);
    }

    public static boolean canChildScrollLeft(View pView) {
        // A ListView is checked with canScrollList(1), the same vertical call as canScrollDown;
        // any other view uses canScrollHorizontally(1).
        return pView instanceof ListView ? ((ListView) pView).canScrollList(1) :
                pView.canScrollHorizontally(1);
    }

    public static boolean canChildScrollRight(View pView) {
        // A ListView uses canScrollList(-1), as in canScrollUp; any other view uses
        // canScrollHorizontally(-1).
        return pView instanceof ListView ? ((ListView) pView).canScrollList(-1) :
                pView.canScrollHorizontally(-1);
    }

    public static AppWidgetHostView getLauncherAppWidgetHostView(View view) {
        // The walk starts at the parent, so a passed-in AppWidgetHostView is never returned for
        // itself. It ends with null once a parent is not a View, as at the top of the hierarchy.
        if (view != null) {
            do {
                if (!(view.getParent() instanceof View)) {
                    return null;
                }

                view = (View) view.getParent();
                if (view instanceof AppWidgetHostView) {
                    return (AppWidgetHostView) view;
                }
            } while (view != null);
        }

        return null;
    }

    public static Bundle getLauncherExtraWidgetParameters(View view) {
        Bundle bundle = null;
        if (view != null) {
            // The cache key is the view's hashCode, so each distinct view triggers its own lookup
            // on first use, even when the host class is the same.
            int id = view.hashCode();

            try {
                Method method;
                if (!methodCache.containsKey(id)) {
                    // If no ancestor is a host view, getLauncherAppWidgetHostView returns null and
                    // the getClass call throws, which the catch turns into a null result.
                    method = getAccessibleMethod(getLauncherAppWidgetHostView(view).getClass(), "getViewAttribute");
                    if (method != null) {
                        // A failed lookup is not cached, so it is repeated on every call for that
                        // view.
                        methodCache.put(id, method);
                    }
                } else {
                    method = methodCache.get(id);
                }

                if (method != null) {
                    // The host view is looked up a second time here. getViewAttribute is called
                    // with no arguments, and its result is cast to Bundle.
                    bundle = (Bundle) method.invoke(getLauncherAppWidgetHostView(view));
                }
            } catch (Exception e) {
                VivoLog.e("VivoUtils", e.getMessage());
            }
        }

        return bundle;
    }

    public static Method reflectOnCommandToLauncherExtra(Class<?> pTargetClazz) {
        // Looks for onCommandToLauncherExtra(int, Bundle) declared on the given class; returns
        // null when the class or the method is missing.
        return getAccessibleMethod(pTargetClazz, "onCommandToLauncherExtra", Integer.TYPE, Bundle.class);
    }

    public static int getWindowHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        // If the window manager is missing or reports 0, the height falls back to 2400 dp in
        // pixels, e.g. 7200 px at density 3.
        if (dm.heightPixels == 0) {
            dm.heightPixels = dpToPx(context, 2400);
        }

        return dm.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        // Same fallback with 1080 dp, e.g. 3240 px at density 3.
        if (dm.widthPixels == 0) {
            dm.widthPixels = dpToPx(context, 1080);
        }

        return dm.widthPixels;
    }

    public static void setNightMode(View view, int viewNightMode) {
        if (view != null) {
            // Null views are skipped; otherwise the mode is passed unchanged to
            // w_2.setViewNightMode.
            w_2.setViewNightMode(view, viewNightMode);
        }
    }

    public static boolean isSupportPropertyAbility(PackageManager pm, String name, Object defaultValue) {
        // Returns true only when the launcher package's meta-data contains name and its value
        // equals defaultValue; any null or empty argument gives false.
        if (pm != null && !TextUtils.isEmpty(name) && defaultValue != null) {
            try {
                // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be
                // filled. A missing package throws and ends in false.
                ApplicationInfo applicationInfo = pm.getApplicationInfo("com.evmerel.launcher2", 128);
                Bundle metaData = applicationInfo.metaData;
                if (metaData == null || !metaData.containsKey(name)) {
                    return false;
                }

                if (defaultValue instanceof Boolean) {
                    // Each boxed default is unboxed and compared by value with the typed getter's
                    // result, so a default of 3 matches a meta-data value of 3.
                    return (Boolean) defaultValue == metaData.getBoolean(name);
                }

                if (defaultValue instanceof Integer) {
                    return (Integer) defaultValue == metaData.getInt(name);
                }

                if (defaultValue instanceof Long) {
                    return (Long) defaultValue == metaData.getLong(name);
                }

                if (defaultValue instanceof Double) {
                    return (Double) defaultValue == metaData.getDouble(name);
                }

                if (defaultValue instanceof String) {
                    String stringValue = metaData.getString(name);
                    return ((String) defaultValue).equals(stringValue);
                }

                // Any type other than these five reaches this throw, which the catch below logs
                // and turns into false.
                throw new IllegalArgumentException("Unsupported type " + defaultValue.getClass());
            } catch (Exception e) {
                VivoLog.d("VivoUtils", e.getMessage(), e);
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isSupportVivoPip() {
        try {
            Class cl = Class.forName("android.util.FtFeature");
            Class[] paramType = new Class[]{String.class};
            Method methodByReflect = cl.getMethod("isFeatureSupport", paramType);
            methodByReflect.setAccessible(true);
            // isFeatureSupport is static, so null is passed as the receiver.
            Object object = methodByReflect.invoke(null, "vivo.software.widgetpip");
            if (object instanceof Boolean) {
                return (Boolean) object == Boolean.TRUE;
            }
        } catch (Exception e) {
            VivoLog.d(TAG, e.getMessage(), e);
        }

        // A missing class or method, a non-Boolean result or any exception all give false.
        return false;
    }
}
