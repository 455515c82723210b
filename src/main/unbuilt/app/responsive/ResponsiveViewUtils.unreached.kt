// Members of ResponsiveViewUtils (src/main/java/app/responsive/ResponsiveViewUtils.kt) moved out of the build, unchanged: nothing in the build calls them, and each needs what this class path cannot name: emoji2 (not a dependency), private MaterialShapeDrawable state, kotlinx.coroutines internals, androidx.activity's view-tree owner id (activity 1.3.1 has none), the obfuscated corner treatments and the obfuscated drag-helper base of the abstract part.
// This file is outside every source root; the README names it.
class ResponsiveViewUtils {
    companion object {
        /**
         * Reads the emoji metadata table from the font file.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(buffer: MappedByteBuffer): androidx.emoji2.text.flatbuffer.b_2 {
            // Works on a duplicate, so the caller's buffer keeps its position and byte order; the
            // font's tables are read big-endian.
            val fontBuffer = buffer.duplicate()
            fontBuffer.order(ByteOrder.BIG_ENDIAN)
            (fontBuffer as Buffer).position(fontBuffer.position() + 4)
            // After skipping the 4-byte version, reads the table count as unsigned 16 bits. For
            // example, a stored 0xFFFF becomes 65535 rather than -1, and any count over 100 is
            // rejected.
            val tableCount = fontBuffer.short.toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (fontBuffer as Buffer).position(fontBuffer.position() + 6)
            var metaOffset = -1L
            // Each table record is 16 bytes: the tag, 4 skipped bytes, the offset and 4 more
            // skipped bytes. The offset is read as unsigned 32 bits and counts from the start of
            // the font.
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
                // Moves to the meta table, then skips its 12-byte header before reading the
                // unsigned count of data maps.
                val skip = (metaOffset - fontBuffer.position()).toInt()
                (fontBuffer as Buffer).position(fontBuffer.position() + skip)
                (fontBuffer as Buffer).position(fontBuffer.position() + 12)
                val groupCount = fontBuffer.int.toLong() and 0xffffffffL
                var groupIndex = 0
                // Each data map is 12 bytes: the tag, an offset relative to the meta table, and a
                // length that is read and discarded.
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
                    // The buffer now sits at the emoji data, a FlatBuffer, so reading switches to
                    // little-endian. Its first int is the offset to the root table, and the int at
                    // that table is the distance back to its vtable. The vtable's first short goes
                    // into c, while d, a and b get the buffer, the table position and the vtable
                    // start.
                    val metadataList = androidx.emoji2.text.flatbuffer.b_2()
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
            // Reached when the font has no meta table, or its meta table has no emoji data map.
            throw IOException("Cannot read metadata.")
        }

        /**
         * Sums the elevation of all parents and stores it on the drawable when
         * its elevation overlay is enabled.
         */
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: k_2) {
            // Nothing happens unless the drawable's b.b is present and its flag a is set.
            val overlayProvider: s0.a_2? = drawable.b.b
            if (overlayProvider != null && overlayProvider.a) {
                var parent: ViewParent? = view.parent
                var elevation = 0.0f
                // The loop stops at the first parent that is not a View, so only view ancestors
                // are summed, each through H_2.i.
                while (parent is View) {
                    elevation += H_2.i(parent)
                    parent = parent.parent
                }
                val drawableState: j_2 = drawable.b
                // The sum is stored and n() called only when it differs from the stored value, so
                // repeat calls on an unchanged tree do no further work.
                if (drawableState.l != elevation) {
                    drawableState.l = elevation
                    drawable.n()
                }
            }
        }

        @JvmStatic
        fun updateParentAbsoluteElevation(group: ViewGroup) {
            val background = group.background
            // Backgrounds of any other type are ignored.
            if (background is k_2) {
                setParentAbsoluteElevation(group, background)
            }
        }

        @JvmStatic
        fun startCoroutineCancellable(block: T0.b_2, completion: Continuation<Any?>) {
            // Starts the block with Result.success(Unit). If starting throws, the completion is
            // resumed with that failure and the exception is also rethrown to the caller.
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
                // Works like startCoroutineCancellable, but passes the receiver to the block and
                // hands onCancellation on.
                val intercepted = kotlin.collections.k_2.A(kotlin.collections.k_2.m(block, receiver, completion))
                kotlinx.coroutines.internal.a_2.b(onCancellation, Result.success(Unit), intercepted)
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        @JvmStatic
        fun createTreatment(type: Int): w_2 {
            // Type 1 gives C0.e(); 0 and every other value give m_2(), so a type of 2 gets the
            // same result as 0.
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
            // Stores the owner as a view tag under this id; a null owner is stored too, replacing
            // any earlier one.
            view.setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, owner)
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


    /**
     * Unless a subclass overrides them, the offset and the max offset are 0 and detaching does
     * nothing.
     */
    open fun getViewOffset(dest: View?): Int {
        return 0
    }


    open fun getMaxOffset(): Int {
        return 0
    }


    open fun onViewDetached(ds: View?, tension: Int) {
    }


    /**
     * Empty overrides: calling c() or g() has no effect.
     */
    override fun c() {
    }


    override fun g() {
    }
}
