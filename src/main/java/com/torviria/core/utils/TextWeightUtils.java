/*
 * Picks and applies font weights for TextViews. The active font is found by reading a symbolic
 * link's target for one of two marker names, which together with w_2.getRomVersionFallback()
 * selects named sans-serif families, variable typefaces built from fixed system font files with
 * 'wght' and 'opsz' settings, or plain DEFAULT and DEFAULT_BOLD. setTextWeight takes a level of 10
 * to 80; applyTextWeight and applyTextWeightCompat forward to each other, converting between
 * levels and 35 to 95 weight values, and built typefaces are cached.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.system.Os;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import app.responsive.ResponsiveViewUtils;
import reflect.w_2;

/**
 * @Description : 默认字重工具类
 */
public abstract class TextWeightUtils {

    /**
     * Keyed by font path plus variation settings; failed loads are not stored, so they are retried
     * on the next request.
     */
    public static final ConcurrentHashMap typefaceCache = new ConcurrentHashMap();

    public static final String VIVO_FONT_PATH = Build.VERSION.SDK_INT > 30
            ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    public static final boolean scaleWithSystemFont =
            true;

    public static final boolean useVariableFont =
            true;

    /**
     * Read once at class load, defaulting to 550; getScaledTypeface divides the current font-size
     * property by it.
     */
    public static final int defaultFontSize =
            w_2.getSystemPropertyInt(550, "persist.vivo.defaultsize");

    /**
     * 字重值、字重等级计算函数
     */
    public static int clampWeightStep(int weight) {
        // Drops the units digit and subtracts one step: 55 gives 40, 85 gives 70, 26 gives 10.
        if (weight <= 25) {
            return 10;
        }
        if (weight > 85) {
            return 80;
        }
        return ((weight / 10) - 1) * 10;
    }

    /**
     * 将10-80的字重等级转换为对应的字重值
     */
    public static int toTextWeightLevel(int weight) {
        // Multiples of ten from 20 to 80 map to level plus 15, e.g. 50 gives 65; values between
        // round up a band, so 41 gives 65.
        if (weight <= 20) {
            return 35;
        }
        if (weight <= 30) {
            return 45;
        } else if (weight <= 40) {
            return 55;
        } else if (weight <= 50) {
            return 65;
        } else if (weight <= 60) {
            return 75;
        } else if (weight <= 70) {
            return 85;
        } else {
            return 95;
        }
    }

    public static Typeface getDefaultTypeface(Context context) {
        // The Chinese-locale font is loaded without variation settings and can be null on failure;
        // elsewhere weight 75 falls back to DEFAULT_BOLD.
        if (ResponsiveViewUtils.isChineseLocale(context)) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        if (isBbkFallbackFont() || isVivoQiHeiFont()) {
            Typeface typeface = getTypeface(75);
            return typeface == null ? Typeface.DEFAULT_BOLD : typeface;
        }
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTypeface(int textWeightLevel) {
        // When supported, 75 is clamped to level 60 and becomes wght 600 at an unchanged font
        // size; otherwise it passes through raw and, with a detected font, would give wght 750.
        if (isTextWeightSupported()) {
            //对输入字重值进行处理，不大于25的按最小的10计算，大于85的按最大的80计算。
            int textWeightStep = clampWeightStep(textWeightLevel);
            if (isTextWeightSupported()) {
                return getScaledTypeface(textWeightStep, 0, useVariableFont, scaleWithSystemFont);
            } else {
                //将10-80字重等级转换为对应的字重值
                return getTypeface(toTextWeightLevel(textWeightStep));
            }
        } else {
            return getScaledTypeface(textWeightLevel, 0, useVariableFont, scaleWithSystemFont);
        }
    }

    public static Typeface buildVariableTypeface(int weight, int fontSize) {
        String fontVariationSettings;
        // Weight times ten feeds 'wght', capped at 900 from API 35, and size is clamped to 10..22
        // for 'opsz': weight 60 with size 16 gives 'wght' 600,'opsz' 16, weight 0 with size 30
        // gives just 'opsz' 22.
        if (weight > 0) {
            int wghtValue = weight * 10;
            if (Build.VERSION.SDK_INT >= 35 && wghtValue > 900) {
                wghtValue = 900;
            }
            fontVariationSettings = "'wght' " + wghtValue;
        } else {
            fontVariationSettings = "";
        }
        if (fontSize > 0) {
            int opszValue = fontSize;
            if (fontSize < 10) {
                opszValue = 10;
            } else if (fontSize > 22) {
                opszValue = 22;
            }
            fontVariationSettings = TextUtils.isEmpty(fontVariationSettings) ? fontVariationSettings + "'opsz' " + opszValue :
            fontVariationSettings + ",'opsz' " + opszValue;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.debug("TextWeightUtilsDemestic", "fontVariationSettings = " + fontVariationSettings);
        }
        if (fontVariationSettings.isEmpty()) {
            return loadTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        if (Build.VERSION.SDK_INT >= 35) {
            return loadTypeface("system/fonts/vivoSansENVF.ttf", fontVariationSettings);
        }
        return loadTypeface("system/fonts/DroidSansFallbackMonster.ttf", fontVariationSettings);
    }

    /**
     * @param textWeightLevel 字重值
     * @param fontSize        字号
     * @param useVariableFont 是否检查系统字体
     * @param isAdaptFont     是否适配系统大字体
     * @return 返回相应的变体字体集
     */
    public static Typeface getScaledTypeface(int textWeightLevel, int fontSize, boolean useVariableFont, boolean isAdaptFont) {
        // The level is scaled by the system font-size property over defaultFontSize and truncated:
        // level 60 at 605 against 550 gives 66, so wght 660; an unset property leaves it
        // unchanged. Without either marker font the level is ignored.
        if (useVariableFont) {
            if (isBbkFallbackFont() || isVivoQiHeiFont()) {
                if (isAdaptFont || w_2.getRomVersionFallback() >= 14.0f) {
                    int _fontSize = (int) ((w_2.getSystemPropertyInt(defaultFontSize, "persist.system.vivo.fontsize") * 1.0f / defaultFontSize) * textWeightLevel);
                    return buildVariableTypeface(_fontSize, fontSize);
                } else {
                    return buildVariableTypeface(textWeightLevel, fontSize);
                }
            } else {
                return Typeface.DEFAULT;
            }
        } else {
            return buildVariableTypeface(textWeightLevel, fontSize);
        }
    }

    public static int getTextSizeSp(TextView textView) {
        int mTextSizeSp = 0;
        if (textView == null) {
            return 0;
        }
        // In pixels, applyDimension returns the text size unchanged. It is converted with the
        // system scaledDensity, not the view's: 48 px at 3.0 gives 16 sp.
        float mTextSizePixelSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize(), textView.getResources().getDisplayMetrics()));
        // A zero size returns 0; otherwise the sp value rounds half up, so 50 px at 3.0 gives 17.
        if (Math.abs(mTextSizePixelSize) > 0.0f) {
            mTextSizeSp = (int) ((mTextSizePixelSize / Resources.getSystem().getDisplayMetrics().scaledDensity) + 0.5f);
        }
        return mTextSizeSp;
    }

    public static Typeface loadTypeface(String path, String fontVariationSettings) {
        String key = path.concat(fontVariationSettings);
        if (typefaceCache.containsKey(key)) {
            return (Typeface) typefaceCache.get(key);
        }
        try {
            LogUtils.debug("TextWeightUtilsDemestic", "getTypeface build and cache , key :  " + key);
            Typeface typeface = !fontVariationSettings.isEmpty() ?
                    new Typeface.Builder(path).setFontVariationSettings(fontVariationSettings).build() :
                    new Typeface.Builder(path).build();
            typefaceCache.put(key, typeface);
            return typeface;
        } catch (Exception e) {
            LogUtils.debug("TextWeightUtilsDemestic", "getTypeface exception: " + e.getMessage());
            return null;
        }
    }

    public static boolean isTextWeightSupported() {
        return w_2.getRomVersionFallback() >= 14.0f && isBbkFallbackFont();
    }

    public static boolean isVivoQiHeiFont() {
        boolean result = false;
        try {
            // Os.readlink throws if the path is missing or not a link; the exception is swallowed
            // and reads as false.
            if (Os.readlink(VIVO_FONT_PATH).contains("vivo旗黑")) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void applyTextWeightCompat(TextView textView, int weight) {
        // Takes a value on the 35..95 scale; when supported it is clamped back to a level, e.g. 65
        // to 50, and null is checked in applyTextWeight.
        if (isTextWeightSupported()) {
            applyTextWeight(textView, clampWeightStep(weight), getTextSizeSp(textView));
            return;
        }
        if (textView == null) {
            return;
        }
        // Here getTypeface passes the value through, so 65 asks for wght 650; bold is the fallback
        // from 65 up.
        if (isBbkFallbackFont() || isVivoQiHeiFont()) {
            Typeface typeface = getTypeface(weight);
            if (typeface == null) {
                typeface = weight >= 65 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            textView.setTypeface(typeface);
            return;
        }
        if (weight >= 65) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * @param newWeight 字重等级，数值越大，字体越粗重
     */
    public static void setTextWeight(TextView textView, int newWeight) {
        // With debug logging on, the view is read before any null check, so it must not be null
        // then.
        if (LogUtils.debugEnabled) {
            int ifName = Settings.Global.getInt(textView.getContext().getContentResolver(), "cur_old_def_font_type", 0);
            LogUtils.debug("TextWeightUtilsDemestic", "setTextWeightRom14 = " + isTextWeightSupported() + " , textView : " + textView + " , newWeight:" + newWeight + " , isVivoQiHeiFont:" + isVivoQiHeiFont() + " , type:" + ifName);
        }
        // Unsupported devices convert the level first, e.g. 50 to 65, exactly the compat bold
        // threshold.
        if (isTextWeightSupported()) {
            applyTextWeight(textView, newWeight, getTextSizeSp(textView));
        } else {
            applyTextWeightCompat(textView, toTextWeightLevel(newWeight));
        }
    }

    /**
     * @param textWeightLevel 字重值
     * @param fontSize        字号，表示文字大小，单位为sp
     */
    public static void applyTextWeight(TextView textView, int textWeightLevel, int fontSize) {
        if (!isTextWeightSupported()) {
            applyTextWeightCompat(textView, toTextWeightLevel(textWeightLevel));
            return;
        }
        if (textView == null) {
            return;
        }
        Typeface typeface;
        boolean bbkFallbackFont = isBbkFallbackFont();
        if (bbkFallbackFont || isVivoQiHeiFont()) {
            // From 15 the level times ten picks a named family, e.g. 50 gives sans-serif-medium; a
            // product not among 100 to 900 in steps of 100, such as 550, goes to Typeface.create
            // on Typeface.DEFAULT.
            if (bbkFallbackFont && w_2.getRomVersionFallback() >= 15.0f) {
                String fontFamily;
                switch (textWeightLevel * 10) {
                    case 100:
                        fontFamily = "sans-serif-thin";
                        break;
                    case 200:
                        fontFamily = "sans-serif-extralight";
                        break;
                    case 300:
                        fontFamily = "sans-serif-light";
                        break;
                    case 400:
                        fontFamily = "sans-serif";
                        break;
                    case 500:
                        fontFamily = "sans-serif-medium";
                        break;
                    case 600:
                        fontFamily = "sans-serif-semibold";
                        break;
                    case 700:
                        fontFamily = "sans-serif-bold";
                        break;
                    case 800:
                        fontFamily = "sans-serif-extrabold";
                        break;
                    case 900:
                        fontFamily = "sans-serif-black";
                        break;
                    default:
                        fontFamily = "";
                        break;
                }
                if (!TextUtils.isEmpty(fontFamily)) {
                    typeface = Typeface.create(fontFamily, 0);
                } else {
                    typeface = Typeface.create(Typeface.DEFAULT, textWeightLevel * 10);
                }
            } else if (isTextWeightSupported()) {
                typeface = getScaledTypeface(textWeightLevel, fontSize, useVariableFont, scaleWithSystemFont);
            } else {
                typeface = getTypeface(toTextWeightLevel(textWeightLevel));
            }
            // Bold starts at level 50 here and at value 65 in the compat path; toTextWeightLevel
            // maps 50 to 65, so the two agree.
            if (typeface == null) {
                typeface = textWeightLevel >= 50 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            textView.setTypeface(typeface);
            return;
        }
        if (textWeightLevel >= 50) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    public static boolean isBbkFallbackFont() {
        boolean result = false;
        try {
            // Same link check as isVivoQiHeiFont with another marker, re-read on every call.
            if (Os.readlink(VIVO_FONT_PATH).contains("DroidSansFallbackBBK")) {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
