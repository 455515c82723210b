/*
 * Reflectively probes a platform feature flag and the current configuration's space-system mode to
 * decide whether system blur is on, and removes or adjusts view material through methods looked up
 * on the view's class at runtime. isSpaceSystemSupported runs its feature check once and caches
 * the answer. isSpaceSystemBlurOn builds on that answer, and setMaterialAlpha acts only when
 * isSpaceSystemBlurOn returns true. Handles found by these lookups are stored in public static
 * fields on first use and reused by later calls. setBlurEffect always ends by reporting false,
 * after clearing material when the view is non-null.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.torviria.core.R;

import java.lang.reflect.Method;

import app.blur.BlurOptions;
import app.blur.BlurResultListener;
import reflect.w_2;
import app.responsive.ResponsiveViewUtils;

public abstract class BlurUtils {

    /**
     * Null until first needed. Once set, a handle is reused for every later call, even when a
     * later view or configuration has a different class from the one it was found on.
     */
    public static Method setViewBlurModeMethod, setViewMaterialAppearanceMethod, getSpaceSystemModeMethod, isFeatureSupportMethod, getFeatureAttributeMethod;
    public static boolean spaceSystemSupported;
    /**
     * Set before the feature probe runs, so a probe that throws is cached too, and
     * spaceSystemSupported then stays false for the rest of the process.
     */
    public static boolean featureChecked;

    static {
        ResponsiveViewUtils.dp2Px(16.0F);
    }

    /**
     * Never applies blur. With a null view it reports false at once without clearing anything;
     * otherwise it logs the inputs in debug mode, clears material and reports false. The options
     * and flags only feed the debug log. resultListener must be non-null because both paths call
     * it.
     */
    public static void setBlurEffect(final View view, final int blurMode, BlurOptions blurStyleOptions, boolean isViewBlurEnabled, boolean isApplyGlobalTheme, boolean hasCustomBackground, int defaultNightMode, BlurResultListener resultListener) {
        if (view == null) {
            LogUtils.debug("VBlurUtils", "view == null");
            resultListener.onBlurResult(false);
            return;
        }
        boolean globalBlurEnabled = isSpaceSystemBlurOn(view.getContext());
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurUtils", "view:" + view + ",globalBlurEnabled:" + globalBlurEnabled
                    + ",sGlobalWindowBlurEnabled:true"
                    + ",sGlobalViewBlurEnabled:false"
                    + ",isVivoPhone:" + ResponsiveViewUtils.isVivoBrand()
                    + ",isViewBlurEnabled:" + isViewBlurEnabled
                    + ",isApplyGlobalTheme:" + isApplyGlobalTheme
                    + ",hasCustomBackground:" + hasCustomBackground
                    + ",clearMaterialTag:" + ResponsiveViewUtils.getBoolean(ViewTagUtils.getViewTag(view, R.id.tag_child_view_clear_material), false)
                    + ",materialTag:" + ViewTagUtils.getViewTag(view, R.id.tag_child_view_clear_material)
                    + ",materialNightMode:" + defaultNightMode
            );
        }
        // 不设置模糊效果，清除材质并回调失败
        LogUtils.debug("VBlurUtils", "can not setBlurEffect");
        clearMaterial(view);
        resultListener.onBlurResult(false);
    }

    public static void clearMaterial(View rootView) {
        if (rootView != null) {
            // The method is resolved from the class of the first non-null view passed in. If no
            // method was obtained, invoke fails inside the try and is only logged, and because the
            // field is still null the lookup is tried again on the next call.
            if (null == clearMaterialMethod) {
                clearMaterialMethod = w_2.findDeclaredMethod(rootView.getClass(), "clearMaterial", new Class[0]);
            }
            try {
                clearMaterialMethod.invoke(rootView);
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("VBlurUtils", "clearMaterial success");
                }
            } catch (Exception e) {
                LogUtils.debug("VBlurUtils", "clearMaterial error:" + e.getMessage());
            }
        }
    }

    public static Method setMaterialAlphaMethod;
    public static Method setMaterialMethod, setMaterialCustomizedMethod;
    public static Method clearMaterialMethod;

    public static void setMaterialAlpha(View view, float alpha) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurUtils", "setMaterialAlpha-alpha:" + alpha);
        }
        // Alpha is pushed only while isSpaceSystemBlurOn reports true for this view's context;
        // otherwise the call only logs, in debug mode, and does nothing.
        if (view != null && isSpaceSystemBlurOn(view.getContext())) {
            if (setMaterialAlphaMethod == null) {
                setMaterialAlphaMethod = w_2.findDeclaredMethod(view.getClass(), "setMaterialAlpha", new Class[]{float.class});
            }
            try {
                setMaterialAlphaMethod.invoke(view, alpha);
            } catch (Exception e) {
                LogUtils.debug("VBlurUtils", "sMethodSetMaterialAlpha fail:" + e.getMessage());
            }
        }
    }

    public static boolean isSpaceSystemBlurOn(Context context) {
        boolean hasSpaceBlur = isSpaceSystemSupported();
        // 模式值为2表示开关打开；无法读取时按打开处理
        int currentMode = 2;
        // When the feature is unsupported, the mode is never read and the result is false whatever
        // the context.
        if (hasSpaceBlur) {
            if (context == null) {
                if (LogUtils.debugEnabled) {
                    LogUtils.debug("VBlurUtils", "getSystemBlurSwitchByConfig-context is null");
                }
            } else {
                Configuration tempConfig = context.getResources().getConfiguration();
                if (tempConfig == null) {
                    LogUtils.debug("VBlurUtils", "getSystemBlurSwitchByConfig-configuration is null");
                } else {
                    try {
                        if (getSpaceSystemModeMethod == null) {
                            // If the method is absent, getDeclaredMethod throws, the catch below
                            // logs it, and currentMode keeps its default.
                            getSpaceSystemModeMethod = tempConfig.getClass().getDeclaredMethod("getSpaceSystemMode");
                            getSpaceSystemModeMethod.setAccessible(true);
                        }
                        currentMode = (int) getSpaceSystemModeMethod.invoke(tempConfig);
                        if (LogUtils.debugEnabled) {
                            LogUtils.debug("VBlurUtils", "GetSpaceSystemMode success-value:" + currentMode);
                        }
                    } catch (Exception e) {
                        if (LogUtils.debugEnabled) {
                            LogUtils.error("VBlurUtils", "GetSpaceSystemMode error");
                        }
                    }
                }
            }
        }

        // Example: with the feature supported, a mode of 0 read from the configuration gives
        // false, while a null context gives true because the default is kept.
        return hasSpaceBlur && currentMode == 2;
    }

    public static boolean isSpaceSystemSupported() {
        if (featureChecked) {
            return spaceSystemSupported;
        }
        featureChecked = true;
        try {
            Class clazz = Class.forName("android.util.FtFeature");
            if (isFeatureSupportMethod == null) {
                isFeatureSupportMethod = clazz.getDeclaredMethod("isFeatureSupport", String.class);
                isFeatureSupportMethod.setAccessible(true);
            }
            // A null or false answer settles the result as false without reading the version
            // attribute.
            Boolean support = (Boolean) isFeatureSupportMethod.invoke(null, "vivo.software.spacesystem");
            if (support == null || !support) {
                spaceSystemSupported = false;
            } else {
                if (getFeatureAttributeMethod == null) {
                    getFeatureAttributeMethod = clazz.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
                    getFeatureAttributeMethod.setAccessible(true);
                }
                // Only a version string that parses to exactly 2 marks the feature supported. "1",
                // "3" or any other number gives false. A null or non-numeric string makes parseInt
                // throw, and the catch below turns that into false.
                String version = (String) getFeatureAttributeMethod.invoke(clazz, "vivo.software.spacesystem", "version", "1");
                spaceSystemSupported = Integer.parseInt(version) == 2;
            }
        } catch (Exception e) {
            spaceSystemSupported = false;
            LogUtils.error("VBlurUtils", "isFeatureSupport failed: " + e.toString());
        }
        return spaceSystemSupported;
    }
}
