package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts, per module, what happened to its events: triggered, discarded (by reason code),
 * uploaded or not, and how config requests ended. getCount reads a counter, e.g.
 * getCount("A673", "upload_success").
 */
public final class QualityManager {
    private static final String TAG = RuleUtil.genTag(QualityManager.class);
    private static final QualityManager INSTANCE = new QualityManager();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    public static QualityManager getInstance() {
        return INSTANCE;
    }

    private void add(String moduleId, String what, int n) {
        counts.computeIfAbsent(moduleId + "/" + what, k -> new AtomicInteger()).addAndGet(n);
    }

    public int getCount(String moduleId, String what) {
        AtomicInteger count = counts.get(moduleId + "/" + what);
        return count == null ? 0 : count.get();
    }

    public void onEventTrigger(String moduleId, String eventId) {
        add(moduleId, "trigger", 1);
    }

    public void onDiscard(String moduleId, int code) {
        LogUtil.w(TAG, "discard " + moduleId + " code " + code);
        add(moduleId, "discard_" + code, 1);
    }

    public void onDiscard(String moduleId, int code, String eventId) {
        LogUtil.w(TAG, "discard " + moduleId + " " + eventId + " code " + code);
        add(moduleId, "discard_" + code, 1);
    }

    public void onConfigFinish(String moduleId, int result) {
        add(moduleId, "config_" + result, 1);
    }

    public void onConfigReason(String moduleId, int reason) {
        LogUtil.i(TAG, "config request " + moduleId + " reason " + reason);
    }

    public void onUploadFailed(String moduleId, int code) {
        add(moduleId, "upload_failed_" + code, 1);
    }

    public void onUploadSuccess(String moduleId, int count, String[] eventIds) {
        add(moduleId, "upload_success", count);
    }
}
