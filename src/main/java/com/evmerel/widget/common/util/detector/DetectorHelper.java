/*
 * Static helpers for the detectors: they map scroll states, event kinds and levels to tags and
 * time limits, read and cache a platform version number, and on new enough versions broadcast a
 * memory snapshot from VivoUtils.getMemoryInfo. getRomVersionFloat gates notifyMemoryToDetector,
 * and getRuntimeMills supplies RunTimeDetector's per-level limit.
 */
package com.evmerel.widget.common.util.detector;

import app.responsive.ResponsiveViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.SystemPropertyUtil;
import com.evmerel.widget.common.util.VivoUtils;

public class DetectorHelper {
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;
    public static final String TAG = "DetectorHelper";
    /**
     * -1 means not read yet; after the first getRomVersionFloat call it holds the property value,
     * or 0 if the property is absent, so the property is read once.
     */
    public static volatile float mRomVersionFloat = -1.0f;

    public static String getDetectViewTag(View view) {
        if (view != null) {
            // Hex hash code, an underscore, then the simple class name; e.g. hash 255 on a
            // TextView gives "ff_TextView". Hash codes are not unique.
            return Integer.toHexString(view.hashCode()) + "_" + view.getClass().getSimpleName();
        }
        return "";
    }

    public static int getDrawMills(int i) {
        if (i == 0) {
            return 60;
        }
        return i == 2 ? 200 : 150;
    }

    public static int getReceiverExportedFlag() {
        try {
            // Read by reflection so the code also runs where the field does not exist; any lookup
            // or access failure is logged and the literal 2 is returned.
            return Context.class.getField("RECEIVER_EXPORTED").getInt(null);
        } catch (Exception e) {
            VivoLog.e(TAG, "getReceiverExportedFlag exception", e);
            return 2;
        }
    }

    public static float getRomVersionFloat() {
        if (mRomVersionFloat == -1.0f) {
            mRomVersionFloat = SystemPropertyUtil.getFloat("ro.vivo.os.version", 0.0f);
            VivoLog.d(TAG, "getRomVersionFloat mRomVersionFloat:" + mRomVersionFloat);
        }
        return mRomVersionFloat;
    }

    public static int getRuntimeMills(int i) {
        // Level 0 gives 60, level 2 gives 200, and every other level gives 120; RunTimeDetector
        // compares elapsed milliseconds against this value.
        if (i == 0) {
            return 60;
        }
        return i == 2 ? 200 : 120;
    }

    public static String getTraceScrollState(int i, String str) {
        // State 1 picks "_scrollStart" and 2 picks "_scrollFling"; 0 or any other value picks
        // "_scrollEnd". The suffix and str are passed to a_2.b.
        return androidx.concurrent.futures.a_2.b(str, i == 1 ? "_scrollStart" : i == 2 ? "_scrollFling" : "_scrollEnd");
    }

    public static String makeEventTag(int i, String str, int index) {
        // Kinds 0, 1 and 2 choose init_, update_ and anim_, and anything else gets invalid_; e.g.
        // makeEventTag(1, "clock", 3) returns "update_3_clock".
        StringBuilder sb = i == 0 ? new StringBuilder("init_") : i == 1 ? new StringBuilder("update_") : i == 2 ? new StringBuilder("anim_") : new StringBuilder("invalid_");
        sb.append(index);
        sb.append("_");
        sb.append(str);
        return sb.toString();
    }

    public static String makeNotifyAction(String str) {
        return "com.vivo.widget.memory_action_" + str;
    }

    public static String makeNotifyPermission(String str) {
        return "com.vivo.widget.memory_permission_" + str;
    }

    public static void notifyMemoryToDetector(Context context, String str, Bundle bundle) {
        // The negated comparison also rejects NaN. mRomVersionFloat is already filled here because
        // getRomVersionFloat was just called.
        if (!(getRomVersionFloat() >= DetectorConstant.ROM_VERSION_14_1)) {
            StringBuilder newStringBuilder = ResponsiveViewUtils.newStringBuilder("notifyMemoryToDetector unSupportDetector romVersion must >=14.1,romVersion:");
            newStringBuilder.append(mRomVersionFloat);
            VivoLog.w(TAG, newStringBuilder.toString());
            return;
        }
        Debug.MemoryInfo memoryInfo = VivoUtils.getMemoryInfo();
        if (memoryInfo != null && context != null) {
            int totalPss = memoryInfo.getTotalPss();
            int nativePss = memoryInfo.nativePss;
            int dalvikPss = memoryInfo.dalvikPss;
            int otherPss = memoryInfo.otherPss;
            String makeNotifyAction = makeNotifyAction(str);
            VivoLog.d(TAG, "notifyMemoryToDetector widget-process totalPss:" + totalPss + ",nativePss:" + nativePss + ",dalvikPss:" + dalvikPss + ",otherPss:" + otherPss + ",action:" + makeNotifyAction);
            Intent intent = new Intent();
            intent.setAction(makeNotifyAction);
            // Setting the package limits delivery to receivers in that package; the bundle extra
            // is added only when a bundle is given.
            intent.setPackage("com.evmerel.launcher2");
            intent.putExtra("key_memory_info", memoryInfo);
            if (bundle != null) {
                intent.putExtra("key_memory_bundle", bundle);
            }
            context.sendBroadcast(intent);
        }
    }
}
