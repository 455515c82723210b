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
        @JvmField
        var typeOneInstance: WechatScanLauncher? = null

        @JvmField
        var typeTwoInstance: AlipayScanStrategy? = null

        /**
         * Overwritten on the first getDeviceType call, so this default is never read after
         * resolution.
         */
        @JvmField
        var deviceType: String? = "phone"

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

        @JvmField
        var tagAppTrace = 0L

        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmField
        var suppressLayoutAvailable = true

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

        @JvmStatic
        fun isTraceEnabled(): Boolean {
            try {
                // Trace.isEnabled is tried only while no reflective method is cached. The cache is
                // filled only after that call failed with a linkage error, so later calls go
                // straight to reflection.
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
                // An exception thrown inside isTagEnabled is rethrown: runtime exceptions as they
                // are, anything else wrapped. Lookup failures are logged and report false.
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

        @JvmStatic
        fun getInteger(context: Context?, id: Int): Int {
            try {
                // A null context throws inside the try, so it returns 0 like an invalid id does.
                if (isValidResId(id)) {
                    return context!!.resources.getInteger(id)
                }
            } catch (e: Exception) {
            }
            return 0
        }

        @JvmStatic
        fun getJavaObjectType(kClass: KClass<*>): Class<*> {
            // Any KClass not backed by ClassBasedDeclarationContainer throws ClassCastException.
            // Primitives map to their boxed classes, and void maps to Void.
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

        @JvmStatic
        fun getResourceEntryNameOrUnknown(context: Context?, id: Int): String {
            return try {
                // -1 gives "UNKNOWN". A null context or a missing resource gives the id-based
                // fallback.
                if (id != -1) {
                    context!!.resources.getResourceEntryName(id)
                } else {
                    "UNKNOWN"
                }
            } catch (e: Exception) {
                "?$id"
            }
        }

        @JvmStatic
        fun getLogControlProperty(): String {
            var value = "unknow"
            try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                val parameterTypes = arrayOf<Class<*>>(String::class.java, String::class.java)
                val args = arrayOf<Any?>("persist.sys.log.ctrl", "unknow")
                val declaredMethod = systemProperties.getDeclaredMethod("get", *parameterTypes)
                declaredMethod.isAccessible = true
                val result = declaredMethod.invoke(null, *args) as String?
                if (!TextUtils.isEmpty(result) && !TextUtils.equals(result, "null") && !TextUtils.equals(result, "unknow")) {
                    value = result!!
                }
            } catch (e: Exception) {
                val message = "[getSysPropByReflect] string e = " + e.toString()
                VLog.w(com.vivo.healthcode.Utils.LogUtils.formatTag("SystemPropUtils"), message)
            }
            com.vivo.healthcode.Utils.LogUtils.d("SystemPropUtils", "[getSysPropByReflect] value = $value")
            // All spaces are removed from the returned value.
            return value.replace(" ", "")
        }

        @JvmStatic
        fun isValidResId(id: Int): Boolean {
            // 0 and -1 are both treated as "no resource".
            return id != 0 && id != -1
        }

        @JvmStatic
        fun isEmptyText(text: String?): Boolean {
            // The literal string "null" counts as empty.
            return text == null || text.trim().isEmpty() || "null" == text
        }

        @JvmStatic
        fun isFolderByDisplay(context: Context?): Boolean {
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    val bounds = (context!!.getSystemService("window") as WindowManager).maximumWindowMetrics.bounds
                    val height = bounds.height().toFloat()
                    val width = bounds.width().toFloat()
                    // True when the longer side is over 1.67 times the shorter. For example,
                    // 1080×2400 gives 2.22 (true), while 1916×2160 gives 1.13 (false). Below SDK
                    // 30 this is always false.
                    if ((if (height > width) height / width else width / height) > 1.67f) {
                        return true
                    }
                } catch (e: Throwable) {
                    VLog.e("ResponsiveDebug/ResponsiveCalculate", "isFolderByDisplay error : " + e.message)
                }
            }
            return false
        }

        @JvmStatic
        fun isChineseLocale(context: Context): Boolean {
            val locale = context.resources.configuration.locales[0]
            val tag = locale.language + "-" + locale.country
            // The tag is "zh-" when the locale has no country.
            return tag.endsWith("zh-") || tag.endsWith("zh-CN") || tag.endsWith("zh-rCN")
        }

        @JvmStatic
        fun isMultiWindowState(state: Int): Boolean {
            // 1, 16 and 0 are the only states handled elsewhere that are not multi-window.
            return state == 2 || state == 4 || state == 8 || state == 32 || state == 64 || state == 128 || state == 256
        }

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

        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return effect.onPullDistance(deltaDistance, displacement)
            }
            effect.onPull(deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun refreshIconDrawableState(layout: TextInputLayout, button: CheckableImageButton, tintList: ColorStateList?) {
            val drawable = button.drawable
            // Only a stateful tint is refreshed here. A plain tint does not depend on state.
            if (button.drawable != null && tintList != null && tintList.isStateful) {
                val drawableState = layout.drawableState
                val buttonState = button.drawableState
                val length = drawableState.size
                // The merged state is the layout's state followed by the button's own state.
                val mergedState = Arrays.copyOf(drawableState, drawableState.size + buttonState.size)
                System.arraycopy(buttonState, 0, mergedState, length, buttonState.size)
                val colorForState = tintList.getColorForState(mergedState, tintList.defaultColor)
                val mutated = drawable.mutate()
                DrawableCompat.setTintList(mutated, ColorStateList.valueOf(colorForState))
                button.setImageDrawable(mutated)
            }
        }

        @JvmStatic
        fun getBoolean(value: Any?, defaultValue: Boolean): Boolean {
            if (value is Boolean) {
                return value
            }
            return defaultValue
        }

        @JvmStatic
        fun setElevation(group: ViewGroup, elevation: Float) {
            val background = group.background
            if (background is MaterialShapeDrawable) {
                background.setElevation(elevation)
            }
        }

        @JvmStatic
        fun setIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            // The button is focusable if it has either listener. Click and press need a click
            // listener, and long click needs the long-click listener.
            val clickable = hasOnClickListeners || hasLongClickListener
            button.isFocusable = clickable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasLongClickListener
            // 1 and 2 are IMPORTANT_FOR_ACCESSIBILITY_YES and NO.
            button.importantForAccessibility = if (!clickable) 2 else 1
        }

        @JvmStatic
        fun applyIconTint(
            layout: TextInputLayout,
            button: CheckableImageButton,
            tintList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable: Drawable? = button.drawable
            if (drawable != null) {
                // The drawable is mutated before tinting so that other users of the same drawable
                // are left untinted.
                drawable = drawable.mutate()
                // A stateful tint is collapsed to the single color for the current merged state,
                // so it must be reapplied whenever that state changes. Any other tint, including
                // null, is passed through unchanged.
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
            // The drawable is replaced only when mutate returned a different object.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        @JvmStatic
        fun isDeviceType(type: String?): Boolean {
            val cached = ftDeviceType
            val cachedEmpty = isEmptyText(cached)
            val fallback = "unknown"
            // isEmptyText("unknown") is always false, so this returns false only when the cached
            // value is "unknown". A failed lookup therefore makes every later call false.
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
                // A null result or any lookup failure caches "unknown".
                ftDeviceType = if (result != null) result.toString() else fallback
            }
            val current = ftDeviceType
            // True only when type equals the cached device type.
            return !((isEmptyText(type) && isEmptyText(current)) || type!! != current)
        }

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

        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
                return
            }
            // Below SDK 29 the call is tried until the first NoSuchMethodError. After that it is
            // skipped for the rest of the process.
            if (suppressLayoutAvailable) {
                try {
                    group.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    suppressLayoutAvailable = false
                }
            }
        }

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

        @JvmStatic
        fun newStringBuilder(text: String?): StringBuilder {
            // A null text appends the literal "null".
            return StringBuilder().append(text)
        }

        /**
         * Returns the lazily created shared instance for type 1 or 2, null otherwise.
         */
        @JvmStatic
        @Synchronized
        fun getSharedHelper(type: Int): ScanLauncher? {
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

        @JvmStatic
        fun dp2Px(dp: Float): Int {
            val px = Resources.getSystem().displayMetrics.density * dp
            // Values within 0.2 px of zero become 0. Otherwise 0.5 is added before rounding. For
            // example, density 2.75 gives 1dp → 3.25 → 3, and 2dp → 6.0 → 6. The system density is
            // used, not a context's.
            if (Math.abs(px) <= 0.2f) {
                return 0
            }
            return Math.round(px + 0.5f)
        }

        @JvmStatic
        fun getColor(context: Context?, id: Int): Int {
            try {
                if (context != null && isValidResId(id)) {
                    return context.resources.getColor(id)
                }
            } catch (e: Exception) {
            }
            // 0 is returned for an invalid id or a failure, and it cannot be told apart from a
            // color that is really 0.
            return 0
        }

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

        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return effect.distance
            }
            // Below SDK 31 the distance is always 0.
            return 0.0f
        }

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
            // Resolved once per process. A failed lookup is not retried, and the "phone" default
            // then sticks.
            if (!deviceTypeResolved) {
                var ftType: String? = ""
                var propType: String? = ""
                try {
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    propType = systemProperties.getDeclaredMethod("get", String::class.java)
                        .invoke(systemProperties, "ro.vivo.device.type") as String?
                } catch (e: Throwable) {
                }
                deviceType = propType
                // FtDeviceInfo is consulted only when the system property is empty, and it is
                // called on a new instance.
                if (TextUtils.isEmpty(propType)) {
                    try {
                        val ftDeviceInfo = Class.forName("android.util.FtDeviceInfo")
                        ftType = ftDeviceInfo.getDeclaredMethod("getDeviceType")
                            .invoke(ftDeviceInfo.newInstance()) as String?
                    } catch (e: Throwable) {
                    }
                    deviceType = ftType
                }
                if (TextUtils.isEmpty(deviceType)) {
                    deviceType = "phone"
                }
                deviceTypeResolved = true
            }
            return deviceType
        }

        @JvmStatic
        fun getResourceEntryName(context: Context?, id: Int): String {
            // The fallback is built before the lookup, so it is ready if the lookup throws,
            // including for a null context.
            val fallback = "$id"
            return try {
                context!!.resources.getResourceEntryName(id)
            } catch (e: Exception) {
                fallback
            }
        }

        @JvmStatic
        fun getViewResourceName(view: View?): String? {
            if (view == null) {
                return null
            }
            val context = view.context
            val viewId = view.id
            val fallback = "$viewId"
            return try {
                // A view without an id throws here and gets the id-based fallback.
                context.resources.getResourceName(viewId)
            } catch (e: Exception) {
                fallback
            }
        }
    }


}
