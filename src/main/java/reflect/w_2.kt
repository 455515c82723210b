/*
 * Static helpers gathered in one companion object. They cover reflective reads of hidden platform
 * APIs and system properties, font-scale levels and text-size limiting, toolbar colouring and font
 * limits, focus-search rectangle geometry, and RecyclerView scrollbar arithmetic. Most reflective
 * results are cached in the companion's fields after the first call, and those fields have no
 * locking. Version checks chain together: getMergedRomVersion uses isOverSeas, getOsName and
 * getRomVersionFallback, and that fallback uses getSystemProperty. Font work chains too:
 * getSystemFontSizeLevels feeds getFontScaleLevel, which isLargeDensity and resetFontsizeIfneeded
 * then use.
 */
package reflect

import app.grid.ResponsiveState
import app.responsive.ResponsiveViewUtils
import ui.toolbar.ToolbarInsetDrawable

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.VActionMenuViewInternal
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.evmerel.widget.common.util.VivoLog
import com.torviria.core.utils.LogUtils
import com.torviria.core.utils.TextWeightUtils
import com.torviria.core.utils.ThemeIconUtils
import com.torviria.core.utils.ThemeIconUtils.ISystemColorRom14
import com.torviria.core.utils.ViewTagUtils
import com.torviria.widget.toolbar.R
import com.torviria.widget.toolbar.VToolbar

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Collections
import java.util.regex.Pattern

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import vivo.util.VLog

abstract class w_2 {
    companion object {
        @JvmField
        var sAlphaCompatAvailable = true

        @JvmField
        var sViewFlagsField: Field? = null

        @JvmField
        var sViewFlagsfetched = false

        /**
         * Per-level font scales; null until getSystemFontSizeLevels fills it, after which that
         * method returns this array directly.
         */
        @JvmField
        var sFontLevels: FloatArray? = null

        @JvmField
        var sViewSetNightModeMethod: Method? = null

        @JvmField
        var sRomVersionMethod: Method? = null

        @JvmField
        var sCanvasSetNightModeMethod: Method? = null

        /**
         * -1 marks the device version as not yet read; getRomVersionFallback treats any value
         * above -1 as cached, including a 0.0 from a failed parse.
         */
        @JvmField
        var sRomVersion = -1.0f

        /**
         * Defaults to false, so a failed lookup reports not overseas until a later call succeeds.
         */
        @JvmField
        var sIsOverSeas = false

        /**
         * Set only after a successful reflective call, so failures are retried on each isOverSeas
         * call.
         */
        @JvmField
        var sIsOverSeasFetched = false

        @JvmField
        var sOsNameMethod: Method? = null

        /**
         * Empty means unresolved: getOsName returns it only when it is non-empty, so a null or
         * empty reflective result is fetched again next time.
         */
        @JvmField
        var sOsName: String? = ""

        /**
         * -1 marks not computed; once set, getMergedRomVersion never recomputes for the life of
         * the process.
         */
        @JvmField
        var sMergedRomVersion = -1.0f

        /**
         * Shared by getSystemProperty and getSystemPropertyInt; whichever resolves its method
         * first loads the class, and the other loads it again on its own first call.
         */
        @JvmField
        var sSystemPropertiesClass: Class<*>? = null

        @JvmField
        var sSystemPropertiesGetMethod: Method? = null

        @JvmField
        var sSystemPropertiesIntGetMethod: Method? = null

        @JvmField
        var sMethodResolved = false

        @JvmField
        var sResolvedMethod: Method? = null

        @JvmStatic
        fun safeIntAt(row: IntArray?, index: Int): Int {
            // Out-of-range or null access yields -1 instead of throwing, e.g. index 3 on a
            // 3-element row gives -1.
            return if (row != null && index >= 0 && index < row.size) row[index] else -1
        }

        @JvmStatic
        fun clearItemTag(view: View?) {
            if (view == null) {
                return
            }
            // Clearing the tag with null removes the item data a menu item view holds under this
            // key.
            view.setTag(R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0, null)
        }

        @JvmStatic
        fun clearMenuItemTags(menuView: VActionMenuViewInternal, iconType: Int) {
            // Only direct children of the menu view are cleared; nested views keep their tags.
            for (i in 0 until menuView.getChildCount()) {
                clearItemTag(menuView.getChildAt(i))
            }
        }

        @JvmStatic
        fun createButtonBackground(type: Int, colorStateList: ColorStateList?, inset: Rect?): ToolbarInsetDrawable? {
            // Only types 2 (outlined) and 3 (filled) get a background; any other type returns null
            // so the caller keeps its own.
            if (type != 2 && type != 3) return null
            val defaultBg = GradientDrawable()
            // A 100dp radius is larger than half the height of typical buttons, so the shape's
            // ends come out fully rounded.
            defaultBg.cornerRadius = ResponsiveViewUtils.dp2Px(100f).toFloat()
            // -1 for both dimensions leaves the drawable with no fixed intrinsic size, so it
            // follows the bounds it is given.
            defaultBg.setSize(-1, -1)
            if (type == 2) {
                // Type 2 draws only a 1.8dp stroke tinted by the state list, leaving the inside
                // unfilled.
                defaultBg.setStroke(ResponsiveViewUtils.dp2Px(1.8f), colorStateList)
            } else {
                defaultBg.setColor(colorStateList)
            }
            // The inset rectangle and type go to ToolbarInsetDrawable together with the shape.
            return ToolbarInsetDrawable(defaultBg, inset, type)
        }

        @JvmStatic
        fun getMergedRomVersion(context: Context): Float {
            val packageName: String
            // Cached result: every call after the first returns the stored value, whichever branch
            // produced it.
            if (sMergedRomVersion != -1.0f) {
                return sMergedRomVersion
            }
            try {
                packageName = context.packageName
                // The limit is read from the application's own manifest meta-data, so it applies
                // to the whole app and not to one screen.
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val bundle: Bundle? = applicationInfo.metaData
                if (bundle != null) {
                    val limitVersion = bundle.get("torviria.version.limit")
                    if (limitVersion != null) {
                        var limitVersionValue: String? = limitVersion.toString()
                        if (!TextUtils.isEmpty(limitVersionValue)) {
                            // A non-numeric limit throws NumberFormatException here; the catch
                            // below then falls back to the plain device version.
                            val limitVersionFloat = limitVersionValue!!.toFloat()
                            if (limitVersionFloat == -1.0f) {
                                // A declared limit of -1 means no limit, so the merged version
                                // becomes the largest float and every later version check passes.
                                sMergedRomVersion = Float.MAX_VALUE
                            } else if (isOverSeas() && !TextUtils.equals(getOsName(), "vos")) {
                                LogUtils.debugWithCaller("overseas is not vos")
                                // Overseas devices whose OS name differs from the compared literal
                                // are pinned to 1.0, below every version threshold used in this
                                // object.
                                sMergedRomVersion = 1.0f
                            } else {
                                // This takes the smaller of the declared limit and the device
                                // version. A limit of 13.0 on a 14.0 device gives 13.0.
                                sMergedRomVersion = limitVersionFloat.coerceAtMost(getRomVersionFallback())
                            }
                            LogUtils.debugWithCaller("getMergedRomVersion sMergedRomVersion : $sMergedRomVersion , vcore_5.1.1.3")
                            return sMergedRomVersion
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.errorWithException("VRomVersionUtils", "getMergedRomVersion error = ", e)
            }
            // Reached when there is no meta-data, no limit entry, an empty value or an exception;
            // the device version is then used unchanged.
            sMergedRomVersion = getRomVersionFallback()
            return sMergedRomVersion
        }

        // Font scale of each system font level, read once from a system property; built-in defaults otherwise
        @JvmStatic
        fun getSystemFontSizeLevels(): FloatArray {
            val cached = sFontLevels
            if (cached != null) {
                return cached
            }
            try {
                var sysLevel: String? = null
                try {
                    // The reflective getter is looked up on each call that misses the cache, but
                    // the cache makes that happen only once per process.
                    val SystemPropertiesClass: Class<*> = Class.forName("android.os.SystemProperties")
                    val method: Method = SystemPropertiesClass.getDeclaredMethod("get", String::class.java)
                    method.setAccessible(true)
                    sysLevel = method.invoke(null, "persist.vivo.font_size_level") as String
                } catch (e: Exception) {
                }
                LogUtils.debug("VFontSizeLimitUtils", "getSysLevel: $sysLevel")
                if (sysLevel != null) {
                    // The property holds the level scales separated by semicolons, e.g.
                    // "0.8;1.0;1.3" becomes three levels and level 2 means scale 1.0.
                    val sysLevelArr = Pattern.compile(";").split(sysLevel)
                    val sysLevels = FloatArray(sysLevelArr.size)
                    // The array is published before parsing. If an entry fails to parse, the
                    // exception is caught and the defaults below overwrite it.
                    sFontLevels = sysLevels
                    for (i in sysLevelArr.indices) {
                        sysLevels[i] = sysLevelArr[i].toFloat()
                    }
                    return sysLevels
                }
            } catch (e: Exception) {
                LogUtils.error("VFontSizeLimitUtils", "getSysLevel error=" + e.message)
            }
            // Seven default levels, so with these defaults getFontScaleLevel returns values from 1
            // to 7.
            val values = floatArrayOf(0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f)
            sFontLevels = values
            return values
        }

        // Logs the message prefixed with the class and method found at depth 3 of the current stack
        @JvmStatic
        fun logResponsiveDebug(message: String) {
            val element = Thread.currentThread().stackTrace[3]
            val caller = element.className + "#" + element.methodName + "--> "
            VLog.i("ResponsiveDebug", caller + message)
        }

        @JvmStatic
        fun typeToIndex(type: Int): Int {
            // Maps a single-bit type to its bit position, e.g. 16 (bit 4) gives 4. Combined flags
            // such as 3 are not single bits and throw.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException(
                    "type needs to be >= FIRST and <= LAST, type=$type"
                )
            }
        }

        @JvmStatic
        fun invokeHiddenMethod(target: Any, name: String, parameterTypes: Array<Class<*>>, args: Array<Any?>): Any? {
            // The lookup walks up the class hierarchy, so hidden methods declared on a superclass
            // are found too.
            var method: Method? = findDeclaredMethod(target.javaClass, name, parameterTypes)
            var result: Any? = null
            try {
                if (method != null) {
                    method!!.isAccessible = true
                    // A missing method, an access failure or a thrown exception all yield null,
                    // the same as a method that returns null or nothing.
                    result = method!!.invoke(target, *args)
                }
            } catch (e: Exception) {
                // ignore
            }
            return result
        }

        @JvmStatic
        fun isInDirection(direction: Int, sourceRect: Rect, destRect: Rect): Boolean {
            return when (direction) {
                // For LEFT the source must reach past the destination's right edge (or already lie
                // beyond it), and its left edge must be further right than the destination's. The
                // other directions mirror this rule on their own axis.
                View.FOCUS_LEFT -> (sourceRect.right > destRect.right || sourceRect.left >= destRect.right) && sourceRect.left > destRect.left
                View.FOCUS_UP -> (sourceRect.bottom > destRect.bottom || sourceRect.top >= destRect.bottom) && sourceRect.top > destRect.top
                View.FOCUS_RIGHT -> (sourceRect.left < destRect.left || sourceRect.right <= destRect.left) && sourceRect.right < destRect.right
                View.FOCUS_DOWN -> (sourceRect.top < destRect.top || sourceRect.bottom <= destRect.top) && sourceRect.bottom < destRect.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun hasInputType(editText: EditText): Boolean {
            // Zero is EditorInfo.TYPE_NULL, which means the field takes no typed input.
            return editText.inputType != 0
        }

        @JvmStatic
        fun isLargeDensity(context: Context): Boolean {
            var curHwDensity = -1
            try {
                // A higher density index means larger display size; the setting's absence throws
                // SettingNotFoundException and triggers the per-user lookup below.
                curHwDensity = Settings.Secure.getInt(context.contentResolver, "vivo_settings_density_index")
            } catch (e: Settings.SettingNotFoundException) {
                val className = Settings.Secure::class.java.name
                // The hidden per-user getter is tried with 0 as its third argument; any result
                // that is not an Int leaves the index at -1, which fails both thresholds.
                val parameterTypes = arrayOf<Class<*>>(ContentResolver::class.java, String::class.java, Int::class.javaPrimitiveType!!)
                val args = arrayOf<Any?>(context.contentResolver, "vivo_settings_density_index", 0)
                var result: Any? = null
                try {
                    val secureClass: Class<*> = Class.forName(className)
                    val method: Method? = findDeclaredMethod(secureClass, "getIntForUser", parameterTypes)
                    if (method != null) {
                        method.isAccessible = true
                        result = method.invoke(null, *args)
                    }
                } catch (ex: Exception) {
                    result = null
                }
                if (result is Int) {
                    curHwDensity = result
                } else {
                    curHwDensity = -1
                }
            }
            val isFoldDevice = try {
                val classForName = Class.forName("android.util.FtDeviceInfo")
                val declaredMethod = classForName.getDeclaredMethod("getDeviceType")
                declaredMethod.setAccessible(true)
                // Only the exact string "foldable" counts; a null result or a reflection failure
                // means not foldable.
                val value = declaredMethod.invoke(null) as String?
                "foldable" == value
            } catch (e: Exception) {
                false
            }
            // Foldables qualify from density index 3, other devices from 4. For example, index 3
            // passes only on a foldable.
            val isDensityLargeOk = if (isFoldDevice) curHwDensity >= 3 else curHwDensity >= 4
            // Level 6 or above is required; with the default levels a font scale of 1.5 gives
            // level 6 (1.5 < 1.54 + 0.001), while 1.2 gives level 5.
            val isFontScaleLargeOk = getFontScaleLevel(context) >= 6
            return isDensityLargeOk && isFontScaleLargeOk
        }

        @JvmStatic
        fun isOverSeas(): Boolean {
            if (sIsOverSeasFetched) {
                return sIsOverSeas
            }
            try {
                // A non-Boolean or null result throws a cast exception, which is caught and
                // returns the current default without marking it fetched.
                sIsOverSeas = Class.forName("android.os.FtBuild").getDeclaredMethod("isOverSeas").invoke(null) as Boolean
                LogUtils.info("ReflectionUtils", "isOverSeas sOverSeas : $sIsOverSeas")
                sIsOverSeasFetched = true
                return sIsOverSeas
            } catch (e: Exception) {
                return sIsOverSeas
            }
        }

        @JvmStatic
        fun isSmallFontScale(fontSizeLevel: Float): Boolean {
            // Levels below 15.0 count as small. This is a separate numeric scale from the 1-based
            // levels that getFontScaleLevel returns.
            return fontSizeLevel < 15.0f
        }

        @JvmStatic
        fun getGapDistance(direction: Int, sourceRect: Rect, destRect: Rect): Int {
            val a: Int
            val b: Int
            when (direction) {
                View.FOCUS_LEFT -> {
                    a = sourceRect.left
                    b = destRect.right
                }
                View.FOCUS_UP -> {
                    a = sourceRect.top
                    b = destRect.bottom
                }
                View.FOCUS_RIGHT -> {
                    a = destRect.left
                    b = sourceRect.right
                }
                View.FOCUS_DOWN -> {
                    a = destRect.top
                    b = sourceRect.bottom
                }
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // Measures the empty space between the source's leading edge and the destination's
            // facing edge. For LEFT with source.left 200 and dest.right 150 the gap is 50;
            // overlapping rectangles clamp to 0.
            return Math.max(0, a - b)
        }

        @JvmStatic
        fun getCenterDistance(direction: Int, sourceRect: Rect, destRect: Rect): Int {
            val a: Int
            val b: Int
            // Up and down moves compare horizontal centres, left and right compare vertical
            // centres, giving the sideways offset from the line of travel. Centres at x 100 and
            // 160 give 60.
            if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                a = sourceRect.left + sourceRect.width() / 2
                b = destRect.left + destRect.width() / 2
            } else {
                if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                    throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                a = sourceRect.top + sourceRect.height() / 2
                b = destRect.top + destRect.height() / 2
            }
            return Math.abs(a - b)
        }

        @JvmStatic
        fun isBetterFocusCandidate(
            direction: Int,
            sourceRect: Rect,
            currRect: Rect,
            candidateRect: Rect,
        ): Boolean {
            val currentCandidateAngle = isOverlappingInDirection(direction, sourceRect, currRect)
            // A candidate that already overlaps the source on the cross axis never wins here, and
            // neither does any candidate when the current rect lacks that overlap.
            if (isOverlappingInDirection(direction, sourceRect, candidateRect) || !currentCandidateAngle) {
                return false
            }
            when (direction) {
                // The current rect wins at once if the candidate has not cleared the source's
                // leading edge, e.g. for LEFT when the candidate's right edge lies beyond
                // source.left.
                View.FOCUS_LEFT -> if (sourceRect.left < candidateRect.right) {
                    return true
                }
                View.FOCUS_UP -> if (sourceRect.top < candidateRect.bottom) {
                    return true
                }
                View.FOCUS_RIGHT -> if (sourceRect.right > candidateRect.left) {
                    return true
                }
                View.FOCUS_DOWN -> if (sourceRect.bottom > candidateRect.top) {
                    return true
                }
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // For vertical moves the gap to the current rect is compared with the far edge of the other candidate
            if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                // For UP with source.top 100 and current.bottom 80 the gap is 20. A candidate with
                // top 50 gives a far-edge distance of 50, and since 20 < 50 the current rect is
                // kept as better.
                val candidateDistance = getGapDistance(direction, sourceRect, currRect)
                val farEdgeDistance = when (direction) {
                    View.FOCUS_LEFT -> sourceRect.left - candidateRect.left
                    View.FOCUS_UP -> sourceRect.top - candidateRect.top
                    View.FOCUS_RIGHT -> candidateRect.right - sourceRect.right
                    View.FOCUS_DOWN -> candidateRect.bottom - sourceRect.bottom
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                // The far-edge distance is clamped to at least 1, so a candidate whose far edge is
                // level with the source still needs a gap of 0 to lose.
                val maxAcceptableDistance = Math.max(1, farEdgeDistance)
                if (candidateDistance >= maxAcceptableDistance) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isOverlappingInDirection(direction: Int, sourceRect: Rect, destRect: Rect): Boolean {
            return when (direction) {
                // Edges that only touch count as overlapping because both comparisons are
                // inclusive, e.g. source top 100 and dest bottom 100.
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> destRect.bottom >= sourceRect.top && destRect.top <= sourceRect.bottom
                View.FOCUS_UP, View.FOCUS_DOWN -> destRect.right >= sourceRect.left && destRect.left <= sourceRect.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun updateToolbarItemsResponsive(toolbar: VToolbar) {
            // The limits are set for item kinds 2, 3 and 4. Device type 2 always gets 6,
            // large-density devices get the tighter 5, and all others get 6.
            val state = toolbar.getResponsiveState()
            if (state.device == 2) {
                toolbar.setFontScaleLevel(2, 6)
                toolbar.setFontScaleLevel(3, 6)
                toolbar.setFontScaleLevel(4, 6)
                return
            }
            toolbar.getRomVersion()
            if (isLargeDensity(toolbar.getContext())) {
                toolbar.setFontScaleLevel(2, 5)
                toolbar.setFontScaleLevel(3, 5)
                toolbar.setFontScaleLevel(4, 5)
                return
            }
            toolbar.setFontScaleLevel(2, 6)
            toolbar.setFontScaleLevel(3, 6)
            toolbar.setFontScaleLevel(4, 6)
        }

        @JvmStatic
        fun applyToolbarColor(context: Context?, vToolbar: VToolbar?, iSystemColorRom14: ISystemColorRom14?) {
            if (vToolbar == null) {
                return
            }
            val w = vToolbar.followSystemColor
            val systemColorIndex = vToolbar.materialUIMode
            ThemeIconUtils.init()
            if (iSystemColorRom14 == null) {
                return
            }
            try {
                // Without a context, or when the toolbar does not follow the system colour, the
                // default colours are applied and no theme data is consulted.
                if (context == null || !w) {
                    iSystemColorRom14.setViewDefaultColor()
                    return
                }

                ThemeIconUtils.init()
                // A systemColorMode below 1 is treated as system colour turned off.
                if (ThemeIconUtils.systemColorMode < 1) {
                    iSystemColorRom14.setViewDefaultColor()
                    return
                }
                val version: Float = getMergedRomVersion(context)
                // Versions under 14.0, including the 1.0 pin and any limit a manifest declares
                // below 14, use the older colour path.
                if (version < 14.0f) {
                    iSystemColorRom14.setSystemColorRom13AndLess(version)
                    return
                }
                ThemeIconUtils.init()
                val systemColorWheelList: IntArray? = ThemeIconUtils.systemColorWheelList
                // At least 15 colour-wheel entries are required for the newer path; a shorter or
                // missing list falls back to the older path with the same version.
                if (systemColorWheelList != null && systemColorWheelList.size >= 15) {
                    if (systemColorIndex == -1) {
                        if (ThemeIconUtils.isNightMode(context)) {
                            iSystemColorRom14.setSystemColorByDayModeRom14(systemColorWheelList)
                        } else {
                            iSystemColorRom14.setSystemColorNightModeRom14(systemColorWheelList)
                        }
                        return
                    }
                    // A materialUIMode of 1 forces the night colours and 2 forces the day colours,
                    // whatever the current UI mode.
                    if (systemColorIndex == 1) {
                        iSystemColorRom14.setSystemColorNightModeRom14(systemColorWheelList)
                        return
                    }
                    if (systemColorIndex == 2) {
                        iSystemColorRom14.setSystemColorByDayModeRom14(systemColorWheelList)
                        return
                    }
                    // Any other index follows the context's current night mode.
                    if (ThemeIconUtils.isNightMode(context)) {
                        iSystemColorRom14.setSystemColorNightModeRom14(systemColorWheelList)
                    } else {
                        iSystemColorRom14.setSystemColorByDayModeRom14(systemColorWheelList)
                    }
                } else {
                    iSystemColorRom14.setSystemColorRom13AndLess(version)
                }
            } catch (e: Throwable) {
            }
        }

        @JvmStatic
        fun resetFontsizeIfneeded(context: Context, textView: TextView?, curFontLimit: Int) {
            if (textView == null) {
                return
            }
            // The loop below runs over a list that holds only the given view.
            val views = ArrayList<TextView>()
            views.add(textView)
            val curFontLevel = getFontScaleLevel(context)
            val fontLevel = getSystemFontSizeLevels()
            val logInfoBuilder = StringBuffer()
            try {
                val fontScale = context.getResources().getConfiguration().fontScale
                // Text is shrunk only when a positive limit is set, the current level is at or
                // above it, and the current level is a valid 1-based index. Since curFontLimit is
                // at most curFontLevel, which is at most the array size, fontLevel[curFontLimit -
                // 1] stays in range.
                if (curFontLimit <= 0 || curFontLevel < curFontLimit || curFontLevel <= 0 || curFontLevel > fontLevel.size || views.size <= 0) {
                    return
                }

                logInfoBuilder.append("【")
                for (tmText in views) {
                    try {
                        logInfoBuilder.append("textView = " + ResponsiveViewUtils.getViewResourceName(tmText) + ";")

                        //当前字号
                        var curTextSize = tmText.textSize
                        //最适合的档位文本大小
                        val curFontLimitLevels = fontLevel[curFontLimit - 1]
                        //对应的像素值
                        var toTextSize = curTextSize / fontScale * curFontLimitLevels
                        //记录之前设置过字号的 值
                        val textSizeTag = ViewTagUtils.getViewTag(
                            tmText,
                            com.torviria.core.R.id.tag_last_set_fontlevel_curtextsize
                        )
                        // Three view tags record the unscaled size, the limit used and the size
                        // applied last time. This lets a repeat call tell whether the current size
                        // is already its own output.
                        val tagCurTextSize = if (textSizeTag is Float) textSizeTag else -1f
                        //记录之前设置过档位的 值
                        val fontLimitTag = ViewTagUtils.getViewTag(
                            tmText,
                            com.torviria.core.R.id.tag_last_set_fontlevel_curfontlimit
                        )
                        val tagCurFontLimit = if (fontLimitTag is Int) fontLimitTag else -1
                        //记录之前设置过最终的 值
                        val toTextSizeTag = ViewTagUtils.getViewTag(
                            tmText,
                            com.torviria.core.R.id.tag_last_set_fontlevel_curtotextsize
                        )
                        val tagCurToTextSize = if (toTextSizeTag is Float) toTextSizeTag else -1f

                        logInfoBuilder.append("curTextSize  = $curTextSize;")
                        logInfoBuilder.append("curFontLimit  =【${curFontLimit}__$curFontLimitLevels】;")
                        logInfoBuilder.append("curTotextSize  = $toTextSize;")
                        logInfoBuilder.append("tagCurTextSize  = $tagCurTextSize;")
                        logInfoBuilder.append("tagCurFontLimit  = $tagCurFontLimit;")
                        logInfoBuilder.append("tagCurToTextSize  = $tagCurToTextSize;")

                        var step = "===>do[0];"
                        //如果历史记录有值，直接对比是否相同，不用防止多次设置
                        if (tagCurTextSize > 0 && tagCurToTextSize > 0 && tagCurFontLimit > 0) {
                            //如果相同，则不设置（已经设置过了） 如果相等并且上次设置的档位也相等，不做处理,不更新tag值
                            if (curTextSize == tagCurToTextSize && tagCurFontLimit == curFontLimit) {
                                logInfoBuilder.append("===>do[continue];")
                                continue
                            }
                            //直接设置会有问题，此时上次设置过字号，但是档位不相同，说明字体最大值有问题，先恢复上次记录的字号后，在设置新值
                            if (tagCurToTextSize == curTextSize && tagCurFontLimit != curFontLimit) {
                                // Recomputing from the recorded original size keeps limits from
                                // compounding. For example, with a recorded 60px at scale 1.5 and
                                // a new limit level of 1.12, the result is 60 / 1.5 * 1.12 =
                                // 44.8px, not a shrink of the already reduced size.
                                toTextSize = tagCurTextSize / fontScale * curFontLimitLevels
                                step = "===>do[1];"
                                curTextSize = tagCurTextSize
                            }
                            if (tagCurToTextSize != curTextSize && tagCurFontLimit == curFontLimit) {
                                //直接设置
                                toTextSize = curTextSize / fontScale * curFontLimitLevels
                                step = "===>do[2];"
                            }
                        } else if (curFontLevel == curFontLimit) {
                            //如果之前未记录字号和最终字号，当前字号等于目标最适合档位，说明已经处于合适状态，不用处理，不用记录tag
                            logInfoBuilder.append("===>do[curFontLevel == curFontLimit];")
                            continue
                        }
                        logInfoBuilder.append(step)
                        // The tags are written before the size changes, so the next call sees the
                        // size it is about to apply as the last result.
                        tmText.setTag(com.torviria.core.R.id.tag_last_set_fontlevel_curtextsize, curTextSize)
                        tmText.setTag(com.torviria.core.R.id.tag_last_set_fontlevel_curfontlimit, curFontLimit)
                        tmText.setTag(com.torviria.core.R.id.tag_last_set_fontlevel_curtotextsize, toTextSize)
                        //更新字体大小
                        tmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toTextSize)
                    } catch (e: Exception) {
                        // A failure on one view is logged and does not stop the others.
                        LogUtils.error("VFontSizeLimitUtils", "resetFontsizeIfneeded error=" + e.message)
                    }
                }
                logInfoBuilder.append("】")
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun checkArgument(message: String?, condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun isFontLevelAllowed(
            fontSizeLevel: Float,
            toolbarType: Int,
            materialUiVersion: Boolean,
            responsiveStates: ResponsiveState?,
        ): Boolean {
            // Device type 2 never allows the level. Toolbar type 1 allows up to 4.5, e.g. 4.5
            // passes and 4.6 fails.
            if (responsiveStates != null && responsiveStates.device == 2) {
                return false
            }
            if (toolbarType == 1) {
                return !(fontSizeLevel > 4.5f)
            }
            if (materialUiVersion) {
                return false
            }
            if (fontSizeLevel >= 14.0f) {
                return false
            }
            if (fontSizeLevel <= 13.5f && fontSizeLevel >= 13.0f) {
                return true
            }
            // What remains allows levels below 11 and levels above 13.5 but under 14, and rejects
            // 11 up to 13. For example, 12.0 is rejected, 13.2 passes at the check above and 10.0
            // passes here.
            return !(11.0f <= fontSizeLevel) || !(fontSizeLevel < 13.0f)
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun View.setSavedStateRegistryOwner(owner: androidx.savedstate.SavedStateRegistryOwner?) {
            // Stores the owner under the androidx saved-state tag so that tree lookups for a
            // registry owner find it from this view or its descendants.
            setTag(androidx.savedstate.R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String?) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun computeScrollExtent(
            state: RecyclerView.State,
            helper: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean,
        ): Int {
            // Any empty layout, empty adapter state or missing edge child gives 0 from all three
            // scroll computations.
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    // Without smooth scrolling the extent is counted in items, e.g. children at
                    // positions 3 and 7 give 5.
                    return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
                }
                val extend = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild)
                // In smooth mode the extent is the laid-out span in pixels, capped at the helper's
                // total space.
                return Math.min(helper.getTotalSpace(), extend)
            }
            return 0
        }

        @JvmStatic
        fun resetCanvasNightMode(canvas: Canvas?) {
            try {
                if (sCanvasSetNightModeMethod == null) {
                    // The method is looked up once and cached. A lookup failure leaves it null, so
                    // the next call tries again.
                    sCanvasSetNightModeMethod = Class.forName("android.graphics.BaseCanvas")
                        .getDeclaredMethod("setNightMode", Int::class.javaPrimitiveType)
                    sCanvasSetNightModeMethod!!.setAccessible(true)
                }
                // Mode 0 is passed to the hidden setter; any failure, including a null canvas, is
                // ignored.
                sCanvasSetNightModeMethod!!.invoke(canvas, 0)
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        fun computeScrollOffset(
            state: RecyclerView.State,
            helper: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean,
            reverseLayout: Boolean,
        ): Int {
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                val minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val itemsBefore = if (reverseLayout) {
                    // In reverse layout the items counted lie past the highest visible position.
                    // For example, 100 items with maxPosition 7 give 92.
                    Math.max(0, state.getItemCount() - maxPosition - 1)
                } else {
                    Math.max(0, minPosition)
                }
                if (!smoothScrollbarEnabled) {
                    // Without smooth scrolling the offset is that item count, in the same units as
                    // the item-based extent and range.
                    return itemsBefore
                }
                val laidOutArea = Math.abs(helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild))
                val itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
                // The average size per laid-out item is scaled by the items before. For 500 over 5
                // items with 4 before, this gives 400 plus (helper.getStartAfterPadding() - helper.getDecoratedStart(startChild)).
                return Math.round(itemsBefore * (laidOutArea.toFloat() / itemRange) + (helper.getStartAfterPadding() - helper.getDecoratedStart(startChild)))
            }
            return 0
        }

        @JvmStatic
        fun computeScrollRange(
            state: RecyclerView.State,
            helper: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean,
        ): Int {
            if (layoutManager.getChildCount() != 0 && state.getItemCount() != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    // The item-based range is the full item count, matching the item-based extent
                    // and offset.
                    return state.getItemCount()
                }
                val laidOutArea = helper.getDecoratedEnd(endChild) - helper.getDecoratedStart(startChild)
                val laidOutRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
                // The range extrapolates the average laid-out item size over all items. For
                // example, 500px over 5 items with 100 items gives 10000.
                return (laidOutArea.toFloat() / laidOutRange * state.getItemCount()).toInt()
            }
            return 0
        }

        @JvmStatic
        fun setFontLineSpacing(view: TextView, lineSpacingPx: Int) {
            checkNonNegative(lineSpacingPx)
            // This height counts line spacing from one baseline to the next at the paint's current
            // text size.
            val fontMetricsHeight = view.paint.getFontMetricsInt(null)
            if (lineSpacingPx != fontMetricsHeight) {
                // The extra is the wanted distance minus the font's own height. For example, 60
                // wanted with 50 from the metrics adds 10px with a multiplier of 1; when they are
                // equal, the existing spacing is left alone.
                val lineSpacingExtra = (lineSpacingPx - fontMetricsHeight).toFloat()
                view.setLineSpacing(lineSpacingExtra, 1f)
            }
        }

        @JvmStatic
        fun setSurroundingText(info: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
            // Extras can be null on a fresh EditorInfo, so a bundle is created before writing.
            if (info.extras == null) {
                info.extras = Bundle()
            }
            val builder = if (text != null) SpannableStringBuilder(text) else null
            // The keys are the ones androidx EditorInfoCompat uses for surrounding text. A null
            // text stores null under the text key, while both selection offsets are still written.
            info.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
            info.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
        }

        @JvmStatic
        fun logDebug(tag: String, message: String?) {
            VLog.d("ResponsiveDebug/" + tag, message)
        }

        @JvmStatic
        fun getSystemPropertyInt(defaultValue: Int, key: String?): Int {
            try {
                // The int getter is resolved once; after that, each call is a single reflective
                // invoke.
                if (sSystemPropertiesIntGetMethod == null) {
                    sSystemPropertiesClass = Class.forName("android.os.SystemProperties")
                    sSystemPropertiesIntGetMethod = sSystemPropertiesClass!!
                        .getDeclaredMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                }
                // The class object is passed as the receiver, which a static method ignores. A
                // missing class or method, or a failing invoke, returns the caller's default.
                return sSystemPropertiesIntGetMethod!!.invoke(sSystemPropertiesClass, key, defaultValue) as Int
            } catch (e: Exception) {
                LogUtils.debug("SystemProperties", "get(<int>), e = $e")
                return defaultValue
            }
        }

        @JvmStatic
        fun getSystemProperty(key: String?, defaultValue: String?): String? {
            try {
                if (sSystemPropertiesGetMethod == null) {
                    sSystemPropertiesClass = Class.forName("android.os.SystemProperties")
                    sSystemPropertiesGetMethod = sSystemPropertiesClass!!
                        .getDeclaredMethod("get", String::class.java, String::class.java)
                }
                // A failure returns the given default. A null result from the property call is
                // passed through as null.
                return sSystemPropertiesGetMethod!!.invoke(sSystemPropertiesClass, key, defaultValue) as String?
            } catch (e: Exception) {
                LogUtils.debug("SystemProperties", "get(<String>), e = $e")
                return defaultValue
            }
        }

        // Runs the block with the receiver and resumes the completion unless the block suspended
        @JvmStatic
        fun <T> invokeAndResume(block: (Any?, Any?) -> Any?, receiver: Any?, completion: Continuation<T>) {
            val result: Any?
            try {
                result = block(receiver, completion)
            } catch (e: Throwable) {
                // An exception thrown before the block suspends is delivered to the continuation
                // as a failure, not rethrown to the caller.
                completion.resumeWith(Result.failure(e))
                return
            }
            // COROUTINE_SUSPENDED means the block will resume the completion itself later, so
            // resuming here as well would resume it twice.
            if (result !== COROUTINE_SUSPENDED) {
                @Suppress("UNCHECKED_CAST")
                completion.resumeWith(Result.success(result as T))
            }
        }

        @JvmStatic
        fun getFontScaleLevel(context: Context): Int {
            // The tolerance absorbs float rounding, so a font scale of exactly 1.0 matches the 1.0
            // level.
            val SCALING_MIN_LIMIT = 0.001f
            val fontScale = context.resources.configuration.fontScale
            val fontLevels: FloatArray = getSystemFontSizeLevels()
            for (i in fontLevels.indices) {
                if (fontScale < fontLevels[i] + SCALING_MIN_LIMIT) {
                    // Returns the 1-based index of the first level at or just above the font
                    // scale. With the default levels, scale 1.0 gives 3 and 0.85 gives 2.
                    return i + 1
                }
            }
            // A scale larger than every level also returns 3, not the highest level.
            return 3
        }

        @JvmStatic
        fun getOsName(): String? {
            try {
                if (!TextUtils.isEmpty(sOsName)) {
                    return sOsName
                }
                if (sOsNameMethod == null) {
                    sOsNameMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getOsName")
                }
                sOsName = sOsNameMethod!!.invoke(null) as String?
                return sOsName
            } catch (e: Exception) {
                // On failure, the fixed fallback name is cached so later calls skip the reflective
                // lookup.
                sOsName = "Funtouch"
                return "Funtouch"
            }
        }

        @JvmStatic
        fun getActivityAnimationResource(context: Context, attr: Int): Int {
            // Reads one attribute from the platform's Animation_Activity style; -1 means the
            // attribute has no resource there.
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resourceId = array.getResourceId(0, -1)
            // The typed array is recycled before returning, so only the extracted id leaves this
            // method.
            array.recycle()
            return resourceId
        }

        @JvmStatic
        fun getRomVersionFallback(): Float {
            try {
                if (sRomVersion > -1.0f) {
                    return sRomVersion
                }
                if (sRomVersionMethod == null) {
                    sRomVersionMethod = Class.forName("android.os.FtBuild").getDeclaredMethod("getRomVersion")
                }
                // A non-Float or null result throws here and sends the lookup to the property
                // fallback below.
                sRomVersion = sRomVersionMethod!!.invoke(null) as Float
                return sRomVersion
            } catch (e: Exception) {
                LogUtils.error("ReflectionUtils", "getRomVersion failed: ")
                // Two properties are tried in order, and the second is read only when the first is
                // empty.
                var version = getSystemProperty("ro.vivo.os.version", "")
                if (ResponsiveViewUtils.isEmptyText(version)) {
                    version = getSystemProperty("ro.vivo.rom.version", "")
                }
                var result = 0.0f
                if (!ResponsiveViewUtils.isEmptyText(version)) {
                    // A value containing underscores uses its second part, e.g. "abc_13.5" gives
                    // 13.5. A value without one is parsed whole. An unparsable value leaves 0.0.
                    val parts = Pattern.compile("_").split(version!!)
                    if (parts.size >= 2) {
                        try {
                            result = parts[1].toFloat()
                        } catch (ex: Exception) {
                        }
                    } else {
                        try {
                            result = version.toFloat()
                        } catch (ex: Exception) {
                        }
                    }
                }
                // The fallback result is cached even when it is 0.0, so the reflective call is not
                // retried in this process.
                sRomVersion = result
                return result
            }
        }

        @JvmStatic
        fun getFieldValue(target: Any?, name: String?): Any? {
            var field: Field? = null
            if (target != null) {
                var clazz: Class<*> = target.javaClass
                // The search walks up through superclasses and stops at Object, whose own fields
                // are never searched.
                while (clazz != Any::class.java) {
                    try {
                        field = clazz.getDeclaredField(name)
                        break
                    } catch (e: Exception) {
                        clazz = clazz.superclass
                    }
                }
            }
            if (field != null) {
                field.isAccessible = true
                // An unknown field name, a null target or a failed read all give null, the same as
                // a field that holds null.
                return try {
                    field.get(target)
                } catch (e: Exception) {
                    null
                }
            }
            return null
        }

        @JvmStatic
        fun setViewNightMode(view: View?, mode: Int) {
            try {
                // From API 29 the hidden setter is looked up on View itself, on earlier versions
                // on the other named class. It is looked up again on every call.
                val viewClassTypeName = if (Build.VERSION.SDK_INT >= 29) "android.view.View" else "android.view.VivoBaseView"
                val className: Class<*> = Class.forName(viewClassTypeName)
                val declaredMethod: Method = className.getDeclaredMethod("setNightMode", Int::class.javaPrimitiveType)
                declaredMethod.setAccessible(true)
                declaredMethod.invoke(view, mode)
            } catch (e: Exception) {
                // A failure is logged with its exception and the view's mode stays unchanged.
                VivoLog.e("NightModeHelper", "e = ", e)
            }
        }

        // Searches the class and its superclasses for a declared method
        @JvmStatic
        fun findDeclaredMethod(clazz: Class<*>, name: String?, parameterTypes: Array<Class<*>>): Method? {
            var current: Class<out Any?>? = clazz
            // Object's own declared methods are never searched, because the walk stops at Any
            // before trying it.
            while (current != Any::class.java) {
                try {
                    return current!!.getDeclaredMethod(name, *parameterTypes)
                } catch (e: Exception) {
                    // ignore
                    current = current!!.getSuperclass()
                }
            }
            return null
        }

        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            try {
                // getMethod finds public methods only, unlike the declared-method lookups
                // elsewhere in this object.
                val result = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) ?: return Collections.EMPTY_SET
                val set = result as Set<*>
                for (item in set) {
                    // A single element that is not an IntArray makes the whole result empty, so
                    // callers only ever get sets whose elements are all int arrays.
                    if (item !is IntArray) {
                        return Collections.EMPTY_SET
                    }
                }
                return set
            } catch (e: Throwable) {
                // Any failure, including a missing class or a cast error, returns the shared
                // immutable empty set.
                return Collections.EMPTY_SET
            }
        }
    }

}
