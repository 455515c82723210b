/*
 * Resolves resource ids by name through a per-process cache. It also decides whether the global
 * theme is fully on by combining the app's manifest meta-data flag, whether the current user is
 * the privacy-space user, and the system "theme_style" setting. The meta-data flag and the
 * privacy-space result are each worked out once and kept in static fields; the privacy-space
 * result is stored on ResponsiveViewUtils. The setting itself is read again on every call.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import reflect.w_2;
import app.responsive.ResponsiveViewUtils;

public abstract class GlobalThemeUtils {

    /**
     * Keys are the plain concatenation name + defType + defPackage; for example ("accent",
     * "color", "android") is stored under "accentcolorandroid". Only positive ids are ever stored.
     */
    public static final HashMap<String, Integer> resourceIdCache = new HashMap<>();
    public static boolean globalThemeAdapted = false;
    /**
     * globalThemeChecked is set before the meta-data is read, so globalThemeAdapted is decided
     * once per process and stays false if that read failed.
     */
    public static boolean globalThemeChecked = false;

    /**
     * 获取style资源类型资源ID
     *
     * @param context Context
     * @param defId   默认资源ID
     * @param enable  是否查找风格资源ID
     * @param styleId 要获取资源ID对应风格颜色
     * @return 风格颜色对应资源ID
     */
    public static int getResourceIdOrDefault(Context context, int defId, boolean enable, String styleId, String defType, String defPackage) {
        // Only a positive id from the cached lookup replaces defId. A result of 0, a null context
        // or an empty styleId all fall back to defId.
        if (enable) {
            int styleResId = getResourceIdCached(context, styleId, defType, defPackage);
            if (styleResId > 0) {
                return styleResId;
            }
        }
        return defId;
    }

    public static int getResourceIdCached(Context context, String name, String defType, String defPackage) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        StringBuilder sb = new StringBuilder(name).append(defType).append(defPackage);
        int id;
        if (resourceIdCache.containsKey(sb.toString())) {
            id = resourceIdCache.get(sb.toString());
        } else {
            id = context.getResources().getIdentifier(name, defType, defPackage);
            // Names that resolve to 0 are not cached, so every later call for them repeats
            // getIdentifier.
            if (id > 0) {
                resourceIdCache.put(sb.toString(), id);
            }
        }
        sb.setLength(0);
        return id;
    }

    /**
     * 判断系统和应用是否同时开启全局主题
     *
     * @return true：系统和应用同时开启全局主题；false：只应用开了或者系统开了或者都没开
     */
    public static boolean isWholeGlobalThemeEnabled(Context context) {
        // This is false outright when w_2.isOverSeas() is true or the device is in night mode; no meta-data
        // or settings are read then.
        if (!w_2.isOverSeas() && !ThemeIconUtils.isNightMode(context)) {
            boolean adapted;
            if (GlobalThemeUtils.globalThemeChecked) {
                adapted = GlobalThemeUtils.globalThemeAdapted;
            } else {
                GlobalThemeUtils.globalThemeChecked = true;
                try {
                    String packageName = context.getPackageName();
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    if (metaData != null) {
                        Object sAdaptGlobalTheme = metaData.get("torviria.version.globaltheme");
                        if (sAdaptGlobalTheme != null) {
                            // The cast needs a Boolean meta-data value. Any other type throws
                            // ClassCastException, which the catch logs, and adaptation stays
                            // false.
                            boolean sIsAdaptGlobalTheme = ((boolean) sAdaptGlobalTheme);
                            if (sIsAdaptGlobalTheme) {
                                GlobalThemeUtils.globalThemeAdapted = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.errorWithException("VGlobalThemeUtils", "isAdaptedGlobalTheme error = ", e);
                }

                LogUtils.infoWithCaller("init isAdaptedGlobalTheme : " + globalThemeAdapted + " , : vcore_5.1.1.3");
                adapted = globalThemeAdapted;
            }
            if (adapted) {
                // 判断当前用户是否为分身空间（隐私文件管理）用户
                boolean privacyFileManager;
                // The privacy-space check runs only once, because privacyFileManagerChecked is set
                // after the first computation even when the user id or the XSPACE_USER_ID field
                // could not be read.
                if (ResponsiveViewUtils.privacyFileManagerChecked) {
                    LogUtils.debug("VVXSpaceUtils", "isPrivacyFileManager:" + ResponsiveViewUtils.isPrivacyFileManager);
                    privacyFileManager = ResponsiveViewUtils.isPrivacyFileManager;
                } else {
                    Integer userId;
                    try {
                        if (ResponsiveViewUtils.myUserIdMethod == null) {
                            ResponsiveViewUtils.myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
                        }
                        ResponsiveViewUtils.myUserIdMethod.setAccessible(true);
                        Object result = ResponsiveViewUtils.myUserIdMethod.invoke(null);
                        if (result instanceof Integer) {
                            userId = (Integer) result;
                        } else {
                            userId = null;
                        }
                    } catch (Exception e) {
                        LogUtils.errorWithException("VVXSpaceUtils", "getUserId error = ", e);
                        userId = null;
                    }
                    LogUtils.debug("VVXSpaceUtils", "getCurrentUserId:" + userId);
                    // When reflection fails or yields -1, the user id is derived from the app uid,
                    // since Android gives each user a block of 100000 uids. For example, uid
                    // 1010123 gives user 10, and a negative quotient is clamped to 0.
                    int currentUserId = userId != null ? userId : -1;
                    if (currentUserId == -1) {
                        currentUserId = Math.max(context.getApplicationInfo().uid / 100000, 0);
                        LogUtils.info("VVXSpaceUtils", "==isPrivacyFileManager==currentUserId:" + currentUserId);
                    } else {
                        LogUtils.info("VVXSpaceUtils", "==isPrivacyFileManager==currentUserId:" + currentUserId);
                    }
                    int xSpaceUserId;
                    if (ResponsiveViewUtils.xSpaceUserIdChecked) {
                        LogUtils.debug("VVXSpaceUtils", "getXSpaceUserId:" + ResponsiveViewUtils.xSpaceUserId);
                        xSpaceUserId = ResponsiveViewUtils.xSpaceUserId;
                    } else {
                        xSpaceUserId = -1;
                        try {
                            Field declaredField = null;
                            Class<?> userHandleClass = UserHandle.class;
                            // Walks from UserHandle up through its superclasses until the field is
                            // found or Object is reached; each miss throws and moves the search
                            // one class up.
                            while (userHandleClass != Object.class) {
                                try {
                                    declaredField = userHandleClass.getDeclaredField("XSPACE_USER_ID");
                                    break;
                                } catch (Exception e) {
                                    userHandleClass = userHandleClass.getSuperclass();
                                }
                            }
                            if (declaredField != null) {
                                declaredField.setAccessible(true);
                                // get(null) requires a static field. A null or non-Integer value
                                // throws, is caught, and leaves xSpaceUserId at -1.
                                xSpaceUserId = (Integer) declaredField.get(null);
                            }
                        } catch (Exception e) {
                            LogUtils.error("VVXSpaceUtils", "getXSpaceUserId error:" + e.getMessage());
                        }
                        // A -1 is not cached. It can never match currentUserId, which is never -1
                        // at this point, so the user is counted as outside the privacy space.
                        if (xSpaceUserId != -1) {
                            ResponsiveViewUtils.xSpaceUserIdChecked = true;
                            ResponsiveViewUtils.xSpaceUserId = xSpaceUserId;
                        }
                        LogUtils.debug("VVXSpaceUtils", "getXSpaceUserId:" + ResponsiveViewUtils.xSpaceUserId);
                    }
                    ResponsiveViewUtils.isPrivacyFileManager = currentUserId == xSpaceUserId;
                    ResponsiveViewUtils.privacyFileManagerChecked = true;
                    LogUtils.debug("VVXSpaceUtils", "isPrivacyFileManager:" + ResponsiveViewUtils.isPrivacyFileManager);
                    privacyFileManager = ResponsiveViewUtils.isPrivacyFileManager;
                }
                // The privacy-space user reads the setting stored for user 0 instead of its own;
                // any other user reads its own value.
                String globalThemeStatus = privacyFileManager
                        ? Settings.System.getStringForUser(context.getContentResolver(), "theme_style", 0)
                        : Settings.System.getString(context.getContentResolver(), "theme_style");
                // Only the exact string "whole" counts; a missing setting (null) or any other
                // value ends in false.
                if ("whole".equals(globalThemeStatus)) {
                    return true;
                }
            }
        }
        return false;
    }

}
