// Members of w_2 (src/main/java/reflect/w_2.kt) moved out of the build, unchanged: nothing in the build calls them, and each reaches a library internal that has no public name on this class path (emoji2 is not a dependency; kotlinx.coroutines internals), a VToolbar member whose meaning the code does not give (o.e()), or, for the abstract part, missing obfuscated types (concurrent.futures, ViewAlphaCompat, PointerState).
// This file is outside every source root; the README names it.
class w_2 {
    companion object {
        // Looks for a system-installed emoji font provider and builds a config from its signatures
        @JvmStatic
        fun createEmojiConfig(context: Context): androidx.emoji2.text.p_2? {
            // Stops early when the context has no package manager.
            val packageManager = context.packageManager
            requireNonNull(packageManager, "Package manager required to locate emoji font provider")
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            var providerInfo: ProviderInfo? = null
            // Takes the first provider answering the load-emoji-font intent whose application
            // flags have the low bit set. Entries without providerInfo or applicationInfo are
            // skipped.
            for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
                val info = resolveInfo.providerInfo ?: continue
                val applicationInfo = info.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    providerInfo = info
                    break
                }
            }
            val fontQuery: FontQuery? = if (providerInfo != null) {
                try {
                    val authority = providerInfo.authority
                    val packageName = providerInfo.packageName
                    // The provider package's signatures are turned into byte arrays and wrapped as
                    // one list inside a singleton list, next to the authority, the package and a
                    // fixed query string.
                    val signatures = packageManager.getPackageInfo(packageName, 64).signatures
                    val signatureBytes = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        signatureBytes.add(signature.toByteArray())
                    }
                    FontQuery(authority, packageName, "emojicompat-emoji-font", Collections.singletonList(signatureBytes))
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            } else {
                null
            }
            // Returns null when no matching provider was found or its package could not be read.
            return if (fontQuery != null) androidx.emoji2.text.p_2(androidx.emoji2.text.o_2(context, fontQuery)) else null
        }

        // Runs the block undispatched and returns its final state, or the suspended marker while it is still running
        @JvmStatic
        fun invokeAndComplete(
            coroutine: kotlinx.coroutines.internal.r_2<*>,
            receiver: kotlinx.coroutines.internal.r_2<*>,
            block: (Any?, Any?) -> Any?,
        ): Any? {
            // A throw from the block does not propagate here; it is wrapped with
            // kotlinx.coroutines.o_2 and handled like a result.
            val result: Any? = try {
                block(receiver, coroutine)
            } catch (e: Throwable) {
                kotlinx.coroutines.o_2(e, false)
            }
            // A suspended block returns the marker without touching the coroutine's state.
            if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            // The result goes through coroutine.G; if that yields y_2.e, the caller also sees the
            // suspended marker.
            val state = coroutine.G(result)
            if (state === kotlinx.coroutines.y_2.e) {
                return CoroutineSingletons.COROUTINE_SUSPENDED
            }
            // A state of type o_2 rethrows its stored throwable, so an exception from the block
            // reaches the caller only after passing through G.
            if (state is kotlinx.coroutines.o_2) {
                throw state.a
            }
            // An S_2 wrapper with a non-null a is unwrapped; any other state is returned as it is.
            val box = state as? S_2
            if (box != null) {
                val boxed = box.a
                if (boxed != null) {
                    return boxed
                }
            }
            return state
        }

        @JvmStatic
        fun setTextSizeByState(textView: TextView, toolbar: VToolbar) {
            // Device 2 uses setTextWeight and every other device uses applyTextWeightCompat;
            // within each, o.e() picks the larger weight. Example: device 2 with o.e() false gives
            // setTextWeight(textView, 55), and device 1 with o.e() false gives
            // applyTextWeightCompat(textView, 40).
            val state = toolbar.getResponsiveState()
            if (state.device == 2) {
                if (toolbar.o.e()) {
                    TextWeightUtils.setTextWeight(textView, 60)
                } else {
                    TextWeightUtils.setTextWeight(textView, 55)
                }
                return
            }

            if (toolbar.o.e()) {
                TextWeightUtils.applyTextWeightCompat(textView, 60)
            } else {
                TextWeightUtils.applyTextWeightCompat(textView, 40)
            }
        }
    }

    // the abstract part of the class (members of the merged base classes)
    abstract fun getItemSpacing(): Int

    abstract fun getDefaultHeight(): Int

    abstract fun getMaxSpanCount(): Int

    abstract fun getChildPosition(view: View): Int

    abstract fun getParentEdge(parent: CoordinatorLayout): Int

    abstract fun getOrientation(): Int

    open fun getViewAlpha(view: View): Float {
        // The first NoSuchMethodError clears the shared sAlphaCompatAvailable flag, so from then
        // on both this method and setViewAlpha go straight to the plain alpha property.
        if (sAlphaCompatAvailable) {
            try {
                return ViewAlphaCompat.getViewAlpha(view)
            } catch (e: NoSuchMethodError) {
                sAlphaCompatAvailable = false
            }
        }
        return view.alpha
    }

    abstract fun isSmallScreen(smallestWidthDps: Float): Boolean

    abstract fun isViewEnabled(view: View): Boolean

    abstract fun isPointInBounds(dx: Float, dy: Float): Boolean

    abstract fun parseResult(resultCode: Int, intent: Intent?): Any?

    abstract fun setNextWaiter(waiter: androidx.concurrent.futures.g_2?, next: androidx.concurrent.futures.g_2?)

    abstract fun getMarginStart(params: ViewGroup.MarginLayoutParams): Int

    abstract fun setWaiterThread(waiter: androidx.concurrent.futures.g_2?, thread: Thread?)

    abstract fun getScaleForLevel(level: Int): Float

    abstract fun compareAndSetListener(future: androidx.concurrent.futures.h_2?, listener: androidx.concurrent.futures.d?): Boolean

    abstract fun compareAndSetValue(future: androidx.concurrent.futures.h_2?, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiter(
        future: androidx.concurrent.futures.h_2?,
        expect: androidx.concurrent.futures.g_2?,
        update: androidx.concurrent.futures.g_2?,
    ): Boolean

    abstract fun setOverlayEnabled(enabled: Boolean)

    abstract fun setSwipeEnabled(enabled: Boolean)

    open fun setViewAlpha(view: View, valueAlpha: Float) {
        // Falls back as getViewAlpha does: after a NoSuchMethodError, the value is written to
        // view.alpha.
        if (sAlphaCompatAvailable) {
            try {
                ViewAlphaCompat.setViewAlpha(view, valueAlpha)
                return
            } catch (e: NoSuchMethodError) {
                sAlphaCompatAvailable = false
            }
        }
        view.alpha = valueAlpha
    }

    open fun setViewFlags(view: View, viewFlags: Int) {
        // The mViewFlags field is looked up by reflection only once. The fetched flag is set even
        // when the lookup fails, so a missing field is never looked up again and later calls do
        // nothing.
        if (!sViewFlagsfetched) {
            try {
                val viewFlagsField: Field = View::class.java.getDeclaredField("mViewFlags")
                sViewFlagsField = viewFlagsField
                viewFlagsField.setAccessible(true)
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }
            sViewFlagsfetched = true
        }
        if (sViewFlagsField != null) {
            // An IllegalAccessException while reading or writing the field leaves the flags as
            // they were.
            try {
                // Example: stored flags 0x1C and viewFlags 0x8 give 0x1C and 0xc.inv() = 0x10,
                // then 0x10 or 0x8 = 0x18.
                val `object` = sViewFlagsField!!.getInt(view)
                // Keeps every flag except the visibility bits (0xc) and adds the given flags
                sViewFlagsField!!.setInt(view, viewFlags or (`object` and 0xc.inv()))
            } catch (e: IllegalAccessException) {
            }
        }
    }

    abstract fun isViewScaled(
        view: View,
        scale: Float,
    ): Boolean

    abstract fun applyPointerOffset(pointerState: PointerState, offsetX: Float, offsetY: Float)

    abstract fun setMarginEnds(marginLayoutParams: ViewGroup.MarginLayoutParams, start: Int, end: Int)

    abstract fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod?

    abstract fun getSpanIndex(): Int

    abstract fun applyInputFilters(filters: Array<InputFilter>): Array<InputFilter>
}
