// Members of ResponsiveViewUtils (src/main/java/app/responsive/ResponsiveViewUtils.kt) moved out of the build, unchanged: nothing in the build calls them, and each needs what this class path cannot name: emoji2 (not a dependency), private MaterialShapeDrawable state, kotlinx.coroutines internals, androidx.activity's view-tree owner id (activity 1.3.1 has none), the obfuscated corner treatments, the obfuscated drag-helper base of the abstract part, and app/grid's ResponsiveState, which stays out with GridMetrics.
// This file is outside every source root; the README names it.
class ResponsiveViewUtils {
    companion object {
        /**
         * Reads the emoji metadata table from the font file.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(buffer: MappedByteBuffer): androidx.emoji2.text.flatbuffer.b_2 {
            // The buffer is duplicated so the caller's position and byte order stay unchanged.
            val fontBuffer = buffer.duplicate()
            fontBuffer.order(ByteOrder.BIG_ENDIAN)
            (fontBuffer as Buffer).position(fontBuffer.position() + 4)
            val tableCount = fontBuffer.short.toInt() and 0xffff
            // More than 100 tables is rejected as unreadable, before any table records are walked.
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (fontBuffer as Buffer).position(fontBuffer.position() + 6)
            var metaOffset = -1L
            // Each table record is 16 bytes. Only the tag and the offset in its third 4-byte field
            // are kept.
            for (index in 0 until tableCount) {
                val tag = fontBuffer.int
                (fontBuffer as Buffer).position(fontBuffer.position() + 4)
                val offset = fontBuffer.int.toLong() and 0xffffffffL
                (fontBuffer as Buffer).position(fontBuffer.position() + 4)
                // "meta" table
                if (1835365473 == tag) {
                    metaOffset = offset
                    break
                }
            }
            if (metaOffset != -1L) {
                // The table offset is absolute, so the skip is measured from the position after
                // the last record read.
                val skip = (metaOffset - fontBuffer.position()).toInt()
                (fontBuffer as Buffer).position(fontBuffer.position() + skip)
                (fontBuffer as Buffer).position(fontBuffer.position() + 12)
                val groupCount = fontBuffer.int.toLong() and 0xffffffffL
                var groupIndex = 0
                // Each group record is 12 bytes: tag, offset and a discarded int.
                while (groupIndex < groupCount) {
                    val tag = fontBuffer.int
                    val groupOffset = fontBuffer.int.toLong() and 0xffffffffL
                    fontBuffer.int
                    // "Emji" or "emji" data
                    if (1164798569 != tag && 1701669481 != tag) {
                        groupIndex++
                        continue
                    }
                    (fontBuffer as Buffer).position((groupOffset + metaOffset).toInt())
                    val metadataList = androidx.emoji2.text.flatbuffer.b_2()
                    // The metadata is a FlatBuffer, which is little-endian. The root table sits at
                    // the position plus the root offset, and its vtable sits at the table position
                    // minus the signed int stored there.
                    fontBuffer.order(ByteOrder.LITTLE_ENDIAN)
                    val rootOffset = fontBuffer.getInt(fontBuffer.position())
                    val tablePosition = fontBuffer.position() + rootOffset
                    metadataList.d = fontBuffer
                    metadataList.a = tablePosition
                    val vtableStart = tablePosition - fontBuffer.getInt(tablePosition)
                    metadataList.b = vtableStart
                    metadataList.c = (metadataList.d as ByteBuffer).getShort(vtableStart).toInt()
                    return metadataList
                }
            }
            // Reached when there is no meta table or no emoji group in it.
            throw IOException("Cannot read metadata.")
        }

        /**
         * Sums the elevation of all parents and stores it on the drawable when
         * its elevation overlay is enabled.
         */
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: k_2) {
            val overlayProvider: s0.a_2? = drawable.b.b
            if (overlayProvider != null && overlayProvider.a) {
                var parent: ViewParent? = view.parent
                var elevation = 0.0f
                // Walks every ancestor up to the root, adding H_2.i of each one.
                while (parent is View) {
                    elevation += H_2.i(parent)
                    parent = parent.parent
                }
                val drawableState: j_2 = drawable.b
                // n() runs only when the summed value differs from the stored one.
                if (drawableState.l != elevation) {
                    drawableState.l = elevation
                    drawable.n()
                }
            }
        }

        @JvmStatic
        fun updateParentAbsoluteElevation(group: ViewGroup) {
            val background = group.background
            if (background is k_2) {
                setParentAbsoluteElevation(group, background)
            }
        }

        @JvmStatic
        fun startCoroutineCancellable(block: T0.b_2, completion: Continuation<Any?>) {
            try {
                val intercepted = kotlin.collections.k_2.A(kotlin.collections.k_2.l(block, completion))
                kotlinx.coroutines.internal.a_2.b(null, Result.success(Unit), intercepted)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun startCoroutineCancellableWithReceiver(
            block: T0.c_2,
            receiver: Any?,
            completion: Continuation<Any?>,
            onCancellation: T0.b_2?
        ) {
            try {
                val intercepted = kotlin.collections.k_2.A(kotlin.collections.k_2.m(block, receiver, completion))
                kotlinx.coroutines.internal.a_2.b(onCancellation, Result.success(Unit), intercepted)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun createTreatment(type: Int): w_2 {
            // Only type 1 gives C0.e(). Every other value gets a new m_2.
            if (type != 0) {
                if (type != 1) {
                    return m_2()
                }
                return C0.e()
            }
            return m_2()
        }

        @JvmStatic
        fun setViewTreeOnBackPressedDispatcherOwner(view: View, owner: OnBackPressedDispatcherOwner?) {
            view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, owner)
        }

        /**
         * Builds the responsive state of the given activity from its window size,
         * multi-window / freeform mode and the device type.
         */
        @JvmStatic
        fun getActivityResponsiveState(activity: Activity?): app.grid.ResponsiveState? {
            if (activity != null) {
                val defaultDisplay = (activity.getSystemService("window") as WindowManager).defaultDisplay
                val point = Point()
                defaultDisplay.getSize(point)
                defaultDisplay.getRealSize(Point())
                val width: Int
                // The reflected window bounds are read only for a target SDK below 35. Otherwise
                // width stays 0 and the display size width is used instead.
                if (activity.applicationContext.applicationInfo.targetSdkVersion < 35) {
                    val configuration = activity.resources.configuration
                    var rect: Rect? = null
                    try {
                        if (windowConfigField == null) {
                            windowConfigField = Configuration::class.java.getField("windowConfiguration")
                        }
                        // Accessibility is set on every call, not only when the field is first
                        // cached.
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
                    // A null bounds result leaves width at 0, which selects the display size width
                    // below.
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
                run calculate@{
                    // Above SDK 34, windowing mode 106 leaves state at 256 and skips the rest of
                    // the classification. A reflection failure falls through to the checks below.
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
                    // Not in multi-window: portrait (Configuration.ORIENTATION_PORTRAIT, 1) gives
                    // 1, and any other orientation gives 16.
                    if (!activity.isInMultiWindowMode) {
                        state = if (activity.resources.configuration.orientation == 1) 1 else 16
                    } else {
                        // From SDK 30 the freeform flag comes from the window controller callback.
                        // Any reflection failure or missing method reports false.
                        val isVivoFreeform: Boolean = if (sdkVersion >= 30) {
                            val window: Window = activity.window
                            var method: Method? = null
                            try {
                                val windowClass = window.javaClass
                                if (windowClass.superclass != null) {
                                    // Only the direct superclass of the window's class is
                                    // searched, and the last matching declared method wins.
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
                            // Below SDK 30 the flag comes from a public method on Activity. If it
                            // is absent, getMethod throws and the result is false.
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
                            if (result != null) result as Boolean else false
                        }
                        // A freeform window keeps the initial 256 and skips the size
                        // classification.
                        if (!isVivoFreeform) {
                            val rect = Rect()
                            val realSize = Point()
                            defaultDisplay.getRealSize(realSize)
                            rect.set(0, 0, realSize.x, realSize.y)
                            val displaySize = Point()
                            defaultDisplay.getSize(displaySize)
                            val displayRect = Rect()
                            displayRect.set(0, 0, displaySize.x, displaySize.y)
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
                            // A window smaller than the real display in both dimensions keeps
                            // state 256 when the "smartmultiwindow_freeform" setting is 1. A
                            // failed settings read counts as 0.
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
                                // The share is the window width as a percentage of the real
                                // display width. For example, 540 of 1080 pixels gives 50, which
                                // falls in the 40 to 55 band and yields 64.
                                val percent = (widthPixels.toFloat() / absWidth * 100.0f).toDouble()
                                if (percent > 20.0 && percent <= 40.0) {
                                    state = 128
                                    return@calculate
                                }
                                // 64 is set before the remaining checks, so a multi-window window
                                // that misses every band keeps 64 instead of falling through to 1.
                                state = 64
                                if (percent > 40.0 && percent <= 55.0) {
                                    return@calculate
                                }
                                // The upper bound is exclusive, so 80% or more (and 20% or less)
                                // skips every band.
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
                                // A multi-window window whose height share misses every band is
                                // reported as 4.
                                if (activity.isInMultiWindowMode) {
                                    state = 4
                                    return@calculate
                                }
                            }
                            // Reached only when no band matched and the second multi-window query
                            // returned false.
                            state = 1
                        }
                    }
                }
                // 2 is kept only for "tablet". Every unlisted device type gets 1.
                var deviceState = 2
                val responsiveState = app.grid.ResponsiveState()
                responsiveState.display = defaultDisplay
                responsiveState.densityDpi = rotation
                responsiveState.window = state
                // A width of 0 means no window bounds were read, so the display size width from
                // getSize is used.
                responsiveState.updateGridSystem(if (width == 0) point.x else width)
                val isMultiWindow = isMultiWindowState(state)
                when (getDeviceType()) {
                    "tablet" -> {
                    }
                    "flip" -> deviceState = 16
                    "foldable" -> {
                        val configuration = activity.resources.configuration
                        deviceState = if (configuration != null) {
                            // 0x30 is the SCREENLAYOUT_LONG mask. Outside multi-window, LONG_YES
                            // (32) gives 4, LONG_NO (16) gives 8, and an undefined value gives 1.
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
            var deviceState = 2
            var activity: Activity? = null
            if (context != null) {
                var current: Context? = context
                // Unwraps the ContextWrapper chain until an Activity is found or a non-wrapper
                // base is reached.
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        activity = current
                        break
                    }
                    current = current.baseContext
                }
                if (activity != null) {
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
                // State 0 is not a multi-window state, so a context without an activity is never
                // reported as split.
                responsiveState.window = 0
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

    // the abstract part of the class (members of the merged base classes)
    abstract fun onViewPositionChanged(aConsumer: View?, loadingView: Int, titleView: Int)


    abstract fun onViewReleasedVelocity(view: View?, xVelocity: Float, b: Float)


    abstract fun tryCaptureView(loadingView: View?, statusView: Int): Boolean


    abstract fun onDragStateChanged(titleArea: Int)


    abstract fun clampViewPositionHorizontal(loadingView: View?, statusView: Int): Int


    abstract fun clampViewPositionVertical(loadingView: View?, statusView: Int): Int


    abstract fun isCaptureAllowed(): Boolean


    abstract fun setEdgeTrackingEnabled(enabled: Boolean)


    abstract fun onHostAttached(host: v_2?)


    abstract fun onDragError(tabContainer: Throwable?)


    abstract fun getViewAt(buffer: Int): View?


    abstract fun setScrollingEnabled(scrollingEnabled: Boolean)


    open fun getViewOffset(dest: View?): Int {
        return 0
    }


    open fun getMaxOffset(): Int {
        return 0
    }


    open fun onViewDetached(ds: View?, tension: Int) {
    }


    override fun c() {
    }


    override fun g() {
    }
}
