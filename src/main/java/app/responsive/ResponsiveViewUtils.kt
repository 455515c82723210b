/*
 * Static helpers for responsive Android layouts. They cover resource lookups that fall back to 0,
 * null or the id's text; API-level shims for EdgeEffect, layout suppression and tracing; and tint
 * and clickability helpers for TextInputLayout end icons. The core is getResponsiveState and
 * getActivityResponsiveState, which read display size, window bounds and multi-window status and
 * turn them into a window state code and a device code. Those codes, plus a grid width, are stored
 * in a ResponsiveState. The device type and several reflective Field and Method handles are
 * resolved once and cached in companion fields, so that state is shared process-wide by all
 * callers.
 */
package app.responsive

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Trace
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.textfield.TextInputLayout
import vivo.util.VLog
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import reflect.w_2
import scan.ScanLauncher
import scan.WechatScanLauncher
import ui.shape.AlipayScanStrategy

abstract class ResponsiveViewUtils {

    companion object {
        /**
         * Filled lazily by getSharedHelper(1) and then returned on every later call with that
         * type.
         */
        @JvmField
        var typeOneInstance: WechatScanLauncher? = null

        /**
         * Filled lazily by getSharedHelper(2) and kept apart from the type-1 instance, so each
         * type has its own single instance.
         */
        @JvmField
        var typeTwoInstance: AlipayScanStrategy? = null

        /**
         * Starts as "phone", but getDeviceType overwrites it on its first call with the property
         * or reflection result, so it should be read through getDeviceType.
         */
        @JvmField
        var deviceType: String? = "phone"

        /**
         * Set once getDeviceType has resolved deviceType; after that the reflective lookups are
         * skipped for the rest of the process.
         */
        @JvmField
        var deviceTypeResolved: Boolean = false

        // Cached Configuration.windowConfiguration field
        @JvmField
        var windowConfigField: Field? = null

        // Cached getWindowingMode()
        @JvmField
        var windowingModeMethod: Method? = null

        // Cached getBounds()
        @JvmField
        var getBoundsMethod: Method? = null

        /**
         * Value of the TRACE_TAG_APP constant, read together with isTagEnabledMethod and passed to
         * it on every reflective call.
         */
        @JvmField
        var tagAppTrace = 0L

        // Digit test of VEditLayout.updateEllipsize, compiled on first use
        @JvmField
        var digitPattern: Pattern? = null

        /**
         * Stays null until isTraceEnabled falls back to reflection; once set, it also makes
         * isTraceEnabled skip the direct Trace.isEnabled call.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        /**
         * Cleared for good the first time the pre-API-29 suppressLayout call throws
         * NoSuchMethodError, so later calls on those releases do nothing.
         */
        @JvmField
        var suppressLayoutAvailable = true

        /**
         * Cache used only by isDeviceType. It is filled from FtDeviceInfo or set to "unknown",
         * independently of deviceType.
         */
        @JvmField
        var ftDeviceType: String? = null

        @JvmField
        var WHITESPACES_PATTERN: Pattern? = null

        @JvmField
        var myUserIdMethod: Method? = null

        @JvmField
        var xSpaceUserId = -1

        @JvmField
        var privacyFileManagerChecked = false

        @JvmField
        var isPrivacyFileManager = false

        @JvmField
        var xSpaceUserIdChecked = false

        /**
         * Checks whether app tracing is on, first through Trace.isEnabled() and, if that method or
         * class is missing, through the hidden Trace.isTagEnabled(long) with the app tag.
         */
        @JvmStatic
        fun isTraceEnabled(): Boolean {
            try {
                // This direct path only runs while isTagEnabledMethod is null, so once the
                // reflective lookup has succeeded it is used on every later call.
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            // Fall back to Trace.isTagEnabled(TRACE_TAG_APP) via reflection
            return try {
                if (isTagEnabledMethod == null) {
                    tagAppTrace = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                isTagEnabledMethod!!.invoke(null, tagAppTrace) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled itself reaches the caller, unchanged if
                // unchecked and otherwise wrapped in RuntimeException; only lookup or access
                // failures are logged and reported as false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                false
            }
        }

        /**
         * Ids 0 and -1 are never looked up. They, a null context (its NullPointerException is
         * caught) and a missing resource all yield 0, so a failure cannot be told apart from an
         * integer resource whose value is 0.
         */
        @JvmStatic
        fun getInteger(context: Context?, id: Int): Int {
            try {
                if (isValidResId(id)) {
                    return context!!.resources.getInteger(id)
                }
            } catch (e: Exception) {
            }
            return 0
        }

        /**
         * Returns the boxed Java class for a primitive KClass (Int::class gives java.lang.Integer)
         * and the class itself otherwise, for reflection that needs object types. The cast relies
         * on the KClass being a class-based reference, as the ones produced by ::class are.
         */
        @JvmStatic
        fun getJavaObjectType(kClass: KClass<*>): Class<*> {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (jClass.isPrimitive) {
                when (jClass.name) {
                    "double" -> return Double::class.javaObjectType
                    "int" -> return Int::class.javaObjectType
                    "byte" -> return Byte::class.javaObjectType
                    "char" -> return Char::class.javaObjectType
                    "long" -> return Long::class.javaObjectType
                    "void" -> return Void::class.java
                    "boolean" -> return Boolean::class.javaObjectType
                    "float" -> return Float::class.javaObjectType
                    "short" -> return Short::class.javaObjectType
                }
            }
            return jClass
        }

        /**
         * Id -1 gives "UNKNOWN" without a lookup. Any other failure, including a null context,
         * gives "?" plus the id, e.g. "?0" for id 0.
         */
        @JvmStatic
        fun getResourceEntryNameOrUnknown(context: Context?, id: Int): String {
            return try {
                if (id != -1) {
                    context!!.resources.getResourceEntryName(id)
                } else {
                    "UNKNOWN"
                }
            } catch (e: Exception) {
                "?$id"
            }
        }

        /**
         * Reads the persist.sys.log.ctrl system property through the hidden
         * SystemProperties.get(String, String), with "unknow" as both the property default and the
         * result kept on failure.
         */
        @JvmStatic
        fun getLogControlProperty(): String {
            var value = "unknow"
            try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                val parameterTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
                val args = arrayOf<Any?>("persist.sys.log.ctrl", "unknow")
                val declaredMethod = systemProperties.getDeclaredMethod("get", *parameterTypes)
                declaredMethod.isAccessible = true
                // Empty, "null" and "unknow" results all leave the default in place, so callers
                // only ever see a real value or "unknow".
                val result = declaredMethod.invoke(null, *args) as String?
                if (!TextUtils.isEmpty(result) && !TextUtils.equals(result, "null") && !TextUtils.equals(result, "unknow")) {
                    value = result!!
                }
            } catch (e: Exception) {
                val message = "[getSysPropByReflect] string e = " + e.toString()
                VLog.w(com.vivo.healthcode.Utils.LogUtils.formatTag("SystemPropUtils"), message)
            }
            com.vivo.healthcode.Utils.LogUtils.d("SystemPropUtils", "[getSysPropByReflect] value = $value")
            // Every exit strips all spaces, so a property of "on  debug" comes back as "ondebug".
            return value.replace(" ", "")
        }

        /**
         * 0 and -1 both mean "no resource"; every resource getter below checks this before calling
         * Resources.
         */
        @JvmStatic
        fun isValidResId(id: Int): Boolean {
            return id != 0 && id != -1
        }

        /**
         * Whitespace-only text and the literal "null" count as empty: "  " and "null" return true,
         * while "Null" returns false.
         */
        @JvmStatic
        fun isEmptyText(text: String?): Boolean {
            return text == null || text.trim().isEmpty() || "null" == text
        }

        /**
         * Reports true when the long side of the maximum window bounds is more than 1.67 times the
         * short side. 2400x1080 gives about 2.22 and returns true; 2200x1800 gives about 1.22 and
         * returns false. Below API 30, or if the lookup throws, it returns false.
         */
        @JvmStatic
        fun isFolderByDisplay(context: Context?): Boolean {
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    val bounds = (context!!.getSystemService("window") as WindowManager).maximumWindowMetrics.bounds
                    val height = bounds.height().toFloat()
                    val width = bounds.width().toFloat()
                    // Dividing the larger side by the smaller keeps the ratio at 1 or above in
                    // both orientations.
                    if ((if (height > width) height / width else width / height) > 1.67f) {
                        return true
                    }
                } catch (e: Throwable) {
                    VLog.e("ResponsiveDebug/ResponsiveCalculate", "isFolderByDisplay error : " + e.message)
                }
            }
            return false
        }

        /**
         * Only the first locale of the configuration is checked. The "zh-" suffix only matches a
         * tag whose country is empty, so "zh-CN" and a bare "zh" match while "zh-TW" and "en-CN"
         * do not.
         */
        @JvmStatic
        fun isChineseLocale(context: Context): Boolean {
            val locale = context.resources.configuration.locales[0]
            val tag = locale.language + "-" + locale.country
            return tag.endsWith("zh-") || tag.endsWith("zh-CN") || tag.endsWith("zh-rCN")
        }

        /**
         * The accepted codes are the split and freeform states produced by
         * getActivityResponsiveState. 0, 1 and 16, the whole-window states, are not multi-window.
         */
        @JvmStatic
        fun isMultiWindowState(state: Int): Boolean {
            return state == 2 || state == 4 || state == 8 || state == 32 || state == 64 || state == 128 || state == 256
        }

        /**
         * Compares the lower-cased Build.BRAND against two brand strings; lower-casing uses the
         * default locale.
         */
        @JvmStatic
        fun isVivoBrand(): Boolean {
            val brand = Build.BRAND.lowercase(Locale.getDefault())
            return "vivo" == brand || "iqoo" == brand
        }

        @JvmStatic
        fun onCreateInputConnection(info: EditorInfo, connection: InputConnection?, view: TextView) {
            if (connection != null && info.hintText == null) {
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        /**
         * From API 31 EdgeEffect reports how much of the pull it consumed. On older releases
         * onPull returns nothing, so the whole delta is reported as consumed.
         */
        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return effect.onPullDistance(deltaDistance, displacement)
            }
            effect.onPull(deltaDistance, displacement)
            return deltaDistance
        }

        /**
         * Applies one color picked from a stateful tint list for the combined state of the layout
         * and the icon button. Nothing happens without a drawable, or with a null or stateless
         * tint list.
         */
        @JvmStatic
        fun refreshIconDrawableState(layout: TextInputLayout, button: CheckableImageButton, tintList: ColorStateList?) {
            val drawable = button.drawable
            if (button.drawable != null && tintList != null && tintList.isStateful) {
                val drawableState = layout.drawableState
                val buttonState = button.drawableState
                val length = drawableState.size
                // Layout states come first, then button states; layout [focused] and button
                // [pressed] merge to [focused, pressed], so a tint item that needs both can match.
                val mergedState = Arrays.copyOf(drawableState, drawableState.size + buttonState.size)
                System.arraycopy(buttonState, 0, mergedState, length, buttonState.size)
                val colorForState = tintList.getColorForState(mergedState, tintList.defaultColor)
                // mutate keeps the new tint from spreading to other drawables that share the same
                // constant state.
                val mutated = drawable.mutate()
                DrawableCompat.setTintList(mutated, ColorStateList.valueOf(colorForState))
                button.setImageDrawable(mutated)
            }
        }

        /**
         * Returns the value only when it really is a Boolean; null, strings such as "true" and any
         * other type give defaultValue.
         */
        @JvmStatic
        fun getBoolean(value: Any?, defaultValue: Boolean): Boolean {
            if (value is Boolean) {
                return value
            }
            return defaultValue
        }

        /**
         * Only a MaterialShapeDrawable background takes the elevation; any other background, or
         * none, is left as it is.
         */
        @JvmStatic
        fun setElevation(group: ViewGroup, elevation: Float) {
            val background = group.background
            if (background is MaterialShapeDrawable) {
                background.setElevation(elevation)
            }
        }

        /**
         * The button is focusable when it has click listeners or the given long-click listener. It
         * is clickable and pressable only with click listeners, and long-clickable only with the
         * listener.
         */
        @JvmStatic
        fun setIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            val clickable = hasOnClickListeners || hasLongClickListener
            button.isFocusable = clickable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasLongClickListener
            // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES and 2 is NO, so a button with no listeners is
            // hidden from accessibility services.
            button.importantForAccessibility = if (!clickable) 2 else 1
        }

        /**
         * A stateful tint list is collapsed to the color for the merged layout-plus-button state,
         * as in refreshIconDrawableState. A stateless or null list is applied as it is, and the
         * tint mode is set only when mode is non-null.
         */
        @JvmStatic
        fun applyIconTint(
            layout: TextInputLayout,
            button: CheckableImageButton,
            tintList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable: Drawable? = button.drawable
            if (drawable != null) {
                // mutate may return a new instance, which is why the drawable is set back on the
                // button below only when it differs from the current one.
                drawable = drawable.mutate()
                if (tintList != null && tintList.isStateful) {
                    val drawableState = layout.drawableState
                    val buttonState = button.drawableState
                    val length = drawableState.size
                    val mergedState = Arrays.copyOf(drawableState, drawableState.size + buttonState.size)
                    System.arraycopy(buttonState, 0, mergedState, length, buttonState.size)
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(tintList.getColorForState(mergedState, tintList.defaultColor)))
                } else {
                    DrawableCompat.setTintList(drawable, tintList)
                }
                if (mode != null) {
                    DrawableCompat.setTintMode(drawable, mode)
                }
            }
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        /**
         * Returns true when type equals the device type cached in ftDeviceType, which is filled
         * once from FtDeviceInfo.getDeviceType. If the lookup fails or yields null, "unknown" is
         * cached, and from then on the first check returns false for every type, "unknown"
         * included.
         */
        @JvmStatic
        fun isDeviceType(type: String?): Boolean {
            val cached = ftDeviceType
            val cachedEmpty = isEmptyText(cached)
            val fallback = "unknown"
            // isEmptyText("unknown") is always false, so this passes only while the cache is null
            // or holds something other than "unknown".
            if (!((cachedEmpty && isEmptyText("unknown")) || cached == null || cached != "unknown")) {
                return false
            }
            if (isEmptyText(ftDeviceType)) {
                val parameterTypes = arrayOf<Class<*>>()
                val args = arrayOf<Any?>()
                var result: Any? = null
                try {
                    val method = w_2.findDeclaredMethod(Class.forName("android.util.FtDeviceInfo"), "getDeviceType", parameterTypes)
                    if (method != null) {
                        method.isAccessible = true
                        result = method.invoke(null, *args)
                    }
                } catch (e: Exception) {
                }
                // The cache is written even on failure, so the lookup is repeated only if the
                // stored text itself counts as empty.
                ftDeviceType = if (result != null) result.toString() else fallback
            }
            val current = ftDeviceType
            return !((isEmptyText(type) && isEmptyText(current)) || type!! != current)
        }

        /**
         * min is tested first, so with min > max a value below min returns min. clampFloat(1.5f,
         * 0f, 1f) gives 1f. NaN fails both comparisons and is returned unchanged.
         */
        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        /**
         * clampInt(5, 0, 3) gives 3 and clampInt(-2, 0, 3) gives 0; as in clampFloat, min wins
         * when min > max.
         */
        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        /**
         * From API 29 ViewGroup.suppressLayout is public and called directly. Below that the same
         * call is tried, and the first NoSuchMethodError turns it off through
         * suppressLayoutAvailable.
         */
        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
                return
            }
            if (suppressLayoutAvailable) {
                try {
                    group.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    suppressLayoutAvailable = false
                }
            }
        }

        /**
         * Maps an integer index to a scale type; index 4 and any index outside 0 to 6 fall to
         * CENTER.
         */
        @JvmStatic
        fun getScaleType(index: Int): ImageView.ScaleType {
            return when (index) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * A null text appends the four characters "null", as StringBuilder.append does for null
         * strings.
         */
        @JvmStatic
        fun newStringBuilder(text: String?): StringBuilder {
            return StringBuilder().append(text)
        }

        /**
         * Returns the lazily created shared instance for type 1 or 2, null otherwise.
         */
        @JvmStatic
        @Synchronized
        fun getSharedHelper(type: Int): ScanLauncher? {
            // The method is synchronized on the companion, so concurrent first calls still create
            // only one instance per type; any type other than 1 or 2 gets null.
            if (type != 1) {
                if (type != 2) {
                    return null
                }
                if (typeTwoInstance == null) {
                    typeTwoInstance = AlipayScanStrategy()
                }
                return typeTwoInstance
            }
            if (typeOneInstance == null) {
                typeOneInstance = WechatScanLauncher()
            }
            return typeOneInstance
        }

        /**
         * Uses the system display density, not a context's, and rounds half up. At density 3,
         * 1.5dp gives 4.5 + 0.5 = 5px; results within 0.2px of zero become 0. Negatives truncate
         * toward zero: -1dp gives -3 + 0.5 = -2.5, which becomes -2.
         */
        @JvmStatic
        fun dp2Px(dp: Float): Int {
            val px = Resources.getSystem().displayMetrics.density * dp
            if (Math.abs(px) <= 0.2f) {
                return 0
            }
            return (px + 0.5f).toInt()
        }

        /**
         * Uses Resources.getColor(int) without a theme. An invalid id, a null context or a missing
         * resource gives 0, which as a color is fully transparent black.
         */
        @JvmStatic
        fun getColor(context: Context?, id: Int): Int {
            try {
                if (context != null && isValidResId(id)) {
                    return context.resources.getColor(id)
                }
            } catch (e: Exception) {
            }
            return 0
        }

        /**
         * Returns null for a null context, an invalid id or a lookup failure, so callers must
         * handle null.
         */
        @JvmStatic
        fun getColorStateList(context: Context?, id: Int): ColorStateList? {
            if (context != null && isValidResId(id)) {
                return try {
                    context.resources.getColorStateList(id)
                } catch (e: Exception) {
                    null
                }
            }
            return null
        }

        /**
         * Follows the same fallback rules as getColor: 0 on any failure, which is also a
         * legitimate dimension.
         */
        @JvmStatic
        fun getDimensionPixelSize(context: Context?, id: Int): Int {
            try {
                if (context != null && isValidResId(id)) {
                    return context.resources.getDimensionPixelSize(id)
                }
            } catch (e: Exception) {
            }
            return 0
        }

        /**
         * EdgeEffect.getDistance exists from API 31; older releases report 0, matching
         * onPullDistance, which keeps no distance there.
         */
        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return effect.distance
            }
            return 0.0f
        }

        /**
         * Uses Context.getDrawable, which resolves with the context's theme; returns null on any
         * failure.
         */
        @JvmStatic
        fun getDrawable(context: Context?, id: Int): Drawable? {
            try {
                if (context != null && isValidResId(id)) {
                    return context.getDrawable(id)
                }
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * Goes through AppCompat's resource manager; unlike the other getters, the id is not
         * checked with isValidResId here.
         */
        @JvmStatic
        fun getCompatDrawable(context: Context, id: Int): Drawable? {
            return ResourceManagerInternal.get().getDrawable(context, id)
        }

        /**
         * Resolves the device type once from the system property or FtDeviceInfo,
         * defaulting to "phone".
         */
        @JvmStatic
        fun getDeviceType(): String? {
            // Resolution order is the device-type system property, then FtDeviceInfo.getDeviceType
            // on a fresh instance, then "phone". deviceTypeResolved makes this run once per
            // process.
            if (!deviceTypeResolved) {
                var ftType: String? = ""
                var propType: String? = ""
                try {
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    // get is static, so the class passed as receiver is ignored by invoke.
                    propType = systemProperties.getDeclaredMethod("get", String::class.java)
                        .invoke(systemProperties, "ro.vivo.device.type") as String?
                } catch (e: Throwable) {
                }
                deviceType = propType
                if (TextUtils.isEmpty(propType)) {
                    try {
                        val ftDeviceInfo = Class.forName("android.util.FtDeviceInfo")
                        ftType = ftDeviceInfo.getDeclaredMethod("getDeviceType")
                            .invoke(ftDeviceInfo.newInstance()) as String?
                    } catch (e: Throwable) {
                    }
                    // ftType stays "" when this reflection fails, and the next check then replaces
                    // it with "phone".
                    deviceType = ftType
                }
                if (TextUtils.isEmpty(deviceType)) {
                    deviceType = "phone"
                }
                deviceTypeResolved = true
            }
            return deviceType
        }

        /**
         * The fallback is the id as decimal text, e.g. id 42 gives "42".
         */
        @JvmStatic
        fun getResourceEntryName(context: Context?, id: Int): String {
            val fallback = "$id"
            return try {
                context!!.resources.getResourceEntryName(id)
            } catch (e: Exception) {
                fallback
            }
        }

        /**
         * getResourceName returns the full package:type/entry form. A view without a resource id
         * falls back to its id digits, such as "-1" for View.NO_ID.
         */
        @JvmStatic
        fun getViewResourceName(view: View?): String? {
            if (view == null) {
                return null
            }
            val context = view.context
            val viewId = view.id
            val fallback = "$viewId"
            return try {
                context.resources.getResourceName(viewId)
            } catch (e: Exception) {
                fallback
            }
        }

        /**
         * Builds the responsive state of the given activity from its window size,
         * multi-window / freeform mode and the device type.
         */
        @JvmStatic
        fun getActivityResponsiveState(activity: Activity?): app.grid.ResponsiveState? {
            // A null activity yields null; every other path returns a filled ResponsiveState.
            if (activity != null) {
                val defaultDisplay = (activity.getSystemService("window") as WindowManager).defaultDisplay
                val point = Point()
                // point receives the display size, which becomes the grid width whenever width
                // below ends up 0.
                defaultDisplay.getSize(point)
                defaultDisplay.getRealSize(Point())
                val width: Int
                // For apps targeting below API 35, width comes from the bounds of the hidden
                // Configuration.windowConfiguration; otherwise width is 0 and the display size is
                // used.
                if (activity.applicationContext.applicationInfo.targetSdkVersion < 35) {
                    val configuration = activity.resources.configuration
                    var rect: Rect? = null
                    try {
                        // The field and getBounds handles are cached in the companion, and the
                        // field is shared with the windowing-mode lookup below.
                        if (windowConfigField == null) {
                            windowConfigField = Configuration::class.java.getField("windowConfiguration")
                        }
                        windowConfigField!!.isAccessible = true
                        val windowConfig = windowConfigField!!.get(configuration)
                        if (getBoundsMethod == null) {
                            getBoundsMethod = windowConfig.javaClass.getMethod("getBounds")
                        }
                        rect = getBoundsMethod!!.invoke(windowConfig) as Rect?
                        com.torviria.core.utils.LogUtils.debug("ResponsiveCalculate", "getWindowBounds success")
                    } catch (e: Exception) {
                        com.torviria.core.utils.LogUtils.debug("ResponsiveCalculate", "getWindowBounds error")
                    }
                    // A failed reflective lookup leaves rect null, so width becomes 0 and the
                    // display width is used.
                    if (rect != null) {
                        width = rect.width()
                        rect.height()
                    } else {
                        width = 0
                    }
                } else {
                    width = 0
                }
                val rotation = defaultDisplay.rotation
                defaultDisplay.rotation
                val sdkInt = Build.VERSION.SDK_INT
                // 256 = freeform window
                var state = 256
                // Each return@calculate ends the classification with whatever state holds at that
                // moment; returning before any assignment keeps 256.
                run calculate@{
                    // Above API 34 the hidden windowing mode is read, and a mode of 106 ends the
                    // classification at 256. A reflection failure falls through to the
                    // multi-window checks.
                    if (sdkInt > 34) {
                        val configuration = activity.resources.configuration
                        try {
                            if (windowConfigField == null) {
                                windowConfigField = Configuration::class.java.getField("windowConfiguration")
                            }
                            windowConfigField!!.isAccessible = true
                            val windowConfig = windowConfigField!!.get(configuration)
                            if (windowingModeMethod == null) {
                                windowingModeMethod = windowConfig.javaClass.getMethod("getWindowingMode")
                            }
                            val windowingMode = windowingModeMethod!!.invoke(windowConfig) as Int
                            w_2.logDebug("ResponsiveCalculate", "isWindowInFreeFormByTaskInfo, windowingMode: $windowingMode")
                            if (windowingMode == 106) {
                                return@calculate
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val sdkVersion = Build.VERSION.SDK_INT
                    // Outside multi-window mode only orientation matters: 1 for portrait
                    // (ORIENTATION_PORTRAIT is 1), 16 for anything else.
                    if (!activity.isInMultiWindowMode) {
                        state = if (activity.resources.configuration.orientation == 1) 1 else 16
                    } else {
                        // From API 30 the freeform query goes through the window's controller
                        // callback, found by name among the declared methods of the window class's
                        // superclass. Below API 30 it is a reflective call on Activity. Any
                        // failure counts as not freeform.
                        val isVivoFreeform: Boolean = if (sdkVersion >= 30) {
                            val window: Window = activity.window
                            var method: Method? = null
                            try {
                                val windowClass = window.javaClass
                                if (windowClass.superclass != null) {
                                    for (candidate in windowClass.superclass.declaredMethods) {
                                        if (candidate != null && "getWindowControllerCallback" == candidate.name) {
                                            method = candidate
                                        }
                                    }
                                }
                                if (method != null) {
                                    val callback = method!!.invoke(window)
                                    if (callback != null) {
                                        for (candidate in callback.javaClass.declaredMethods) {
                                            if (candidate != null && "isInVivoFreeformMode" == candidate.name) {
                                                method = candidate
                                            }
                                        }
                                        method!!.invoke(callback) as Boolean
                                    } else {
                                        false
                                    }
                                } else {
                                    VLog.e(
                                        "ResponsiveDebug/ResponsiveCalculate",
                                        "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager"
                                    )
                                    false
                                }
                            } catch (e: Exception) {
                                VLog.e(
                                    "ResponsiveDebug/ResponsiveCalculate",
                                    "<isWindowModeFreeForm> registerActivityObserver-e = ", e
                                )
                                false
                            }
                        } else {
                            val result: Any? = try {
                                val freeformMethod: Method? = Class.forName("android.app.Activity")
                                    .getMethod("isInVivoFreeformMode")
                                if (freeformMethod != null) {
                                    freeformMethod.isAccessible = true
                                    freeformMethod.invoke(activity)
                                } else {
                                    null
                                }
                            } catch (e: Exception) {
                                e.message
                                null
                            }
                            // A null result, from a missing method or a caught exception, counts
                            // as not freeform.
                            if (result != null) result as Boolean else false
                        }
                        // A freeform window skips this block and keeps 256.
                        if (!isVivoFreeform) {
                            val rect = Rect()
                            val realSize = Point()
                            defaultDisplay.getRealSize(realSize)
                            rect.set(0, 0, realSize.x, realSize.y)
                            val displaySize = Point()
                            defaultDisplay.getSize(displaySize)
                            val displayRect = Rect()
                            displayRect.set(0, 0, displaySize.x, displaySize.y)
                            // absWidth and absHeight are the real physical display size, compared
                            // below with the activity's window metrics.
                            val absHeight = rect.height()
                            val absWidth = rect.width()
                            val heightPixels = activity.resources.displayMetrics.heightPixels
                            val widthPixels = activity.resources.displayMetrics.widthPixels
                            VLog.i(
                                "ResponsiveDebug/ResponsiveCalculate",
                                "calculateResponsiveState mAbsHeight:$absHeight ,mAbsWidth:$absWidth" +
                                        " ,windowHeight: $heightPixels ,windowWidth: $widthPixels" +
                                        " ,displayHeight: ${displayRect.height()} ,displayWidth: ${displayRect.width()}" +
                                        " , responsive_5.1.1.0"
                            )
                            // A window smaller than the screen in both directions stays at 256
                            // when the smart-freeform system setting is 1; a missing setting reads
                            // as 0.
                            if (widthPixels < absWidth && heightPixels < absHeight) {
                                val smartFreeform = try {
                                    if (Settings.System.getInt(
                                            activity.contentResolver,
                                            "smartmultiwindow_freeform", 0
                                        ) == 1
                                    ) {
                                        1
                                    } else {
                                        0
                                    }
                                } catch (e: Exception) {
                                    0
                                }
                                if (smartFreeform != 0) {
                                    return@calculate
                                }
                            }
                            // Split horizontally: classify by the share of the screen width
                            if (widthPixels != absWidth && !(widthPixels >= absWidth * 0.95)) {
                                // This branch runs only when the window is narrower than 95% of
                                // the screen width. On a screen 1080 wide, a 270 window is 25% and
                                // gives 128, 540 is 50% and gives 64, and 720 is about 66.7% and
                                // gives 32.
                                val percent = (widthPixels.toFloat() / absWidth * 100.0f).toDouble()
                                if (percent > 20.0 && percent <= 40.0) {
                                    state = 128
                                    return@calculate
                                }
                                // 64 is assigned before the remaining tests, so widths up to 20%
                                // or from 80% up still end as 64 while in multi-window mode;
                                // otherwise the flow reaches state = 1.
                                state = 64
                                if (percent > 40.0 && percent <= 55.0) {
                                    return@calculate
                                }
                                if (percent > 55.0 && percent < 80.0) {
                                    state = 32
                                    return@calculate
                                }
                                if (activity.isInMultiWindowMode) {
                                    return@calculate
                                }
                            } else {
                                // Split vertically: classify by the share of the screen height
                                val percent = (heightPixels.toFloat() / absHeight * 100.0f).toDouble()
                                // On a screen 2400 tall, a 720 window is 30% and gives 8, 1200 is
                                // 50% and gives 4, and 1560 is 65% and gives 2. Heights up to 20%
                                // or from 80% up give 4 while in multi-window mode.
                                if (percent > 20.0 && percent <= 40.0) {
                                    state = 8
                                    return@calculate
                                }
                                if (percent > 40.0 && percent <= 55.0) {
                                    state = 4
                                    return@calculate
                                }
                                if (percent > 55.0 && percent < 80.0) {
                                    state = 2
                                    return@calculate
                                }
                                if (activity.isInMultiWindowMode) {
                                    state = 4
                                    return@calculate
                                }
                            }
                            // Reached only when no range matched and the activity is not in
                            // multi-window mode.
                            state = 1
                        }
                    }
                }
                // The device code defaults to 2, which "tablet" keeps; "flip" gives 16 and any
                // unrecognized type gives 1.
                var deviceState = 2
                val responsiveState = app.grid.ResponsiveState()
                responsiveState.display = defaultDisplay
                responsiveState.densityDpi = rotation
                responsiveState.window = state
                // The grid width is the window-bounds width when it was read, otherwise the
                // display width from getSize.
                responsiveState.updateGridSystem(if (width == 0) point.x else width)
                val isMultiWindow = isMultiWindowState(state)
                when (getDeviceType()) {
                    "tablet" -> {
                    }
                    "flip" -> deviceState = 16
                    "foldable" -> {
                        // For a foldable outside multi-window mode, screenLayout masked with
                        // SCREENLAYOUT_LONG_MASK (0x30) decides: LONG_YES (32) gives 4, LONG_NO
                        // (16) gives 8, undefined gives 1. In multi-window mode the display aspect
                        // ratio decides instead: above 1.67 gives 4, otherwise 8.
                        val configuration = activity.resources.configuration
                        deviceState = if (configuration != null) {
                            val screenLong = configuration.screenLayout and 0x30
                            if (!isMultiWindow) {
                                if (screenLong == 32) {
                                    4
                                } else if (screenLong != 16) {
                                    1
                                } else {
                                    8
                                }
                            } else if (isFolderByDisplay(activity)) {
                                4
                            } else {
                                8
                            }
                        } else {
                            1
                        }
                    }
                    else -> deviceState = 1
                }
                responsiveState.device = deviceState
                return responsiveState
            }
            return null
        }

        /**
         * Builds the responsive state for any context, delegating to the activity
         * variant when the context wraps an activity.
         */
        @JvmStatic
        fun getResponsiveState(context: Context?): app.grid.ResponsiveState? {
            // Uses the same device code scheme as getActivityResponsiveState, with 2 kept for
            // "tablet".
            var deviceState = 2
            var activity: Activity? = null
            if (context != null) {
                var current: Context? = context
                // Unwraps ContextWrapper layers through baseContext until an Activity appears; a
                // plain application context ends the loop without one.
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        activity = current
                        break
                    }
                    current = current.baseContext
                }
                if (activity != null) {
                    // An activity found anywhere in the wrapper chain gets the full window
                    // classification.
                    return getActivityResponsiveState(activity)
                }
                val defaultDisplay = (context.getSystemService("window") as WindowManager).defaultDisplay
                val point = Point()
                defaultDisplay.getSize(point)
                defaultDisplay.getRealSize(Point())
                val rotation = defaultDisplay.rotation
                val responsiveState = app.grid.ResponsiveState()
                responsiveState.display = defaultDisplay
                responsiveState.densityDpi = rotation
                // Without an activity there is no multi-window information, so the window state is
                // 0 and the grid uses the display width.
                responsiveState.window = 0
                // Foldables are told apart here only by display aspect ratio, with no screenLayout
                // check.
                when (getDeviceType()) {
                    "tablet" -> {
                    }
                    "flip" -> deviceState = 16
                    "foldable" -> deviceState = if (isFolderByDisplay(context)) 4 else 8
                    else -> deviceState = 1
                }
                responsiveState.device = deviceState
                responsiveState.updateGridSystem(point.x)
                return responsiveState
            }
            return null
        }
    }


}
