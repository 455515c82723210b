/*
 * Writes every quality event to the log under one tag, and keeps no counts or other state.
 * Discards and upload failures log at warning level, triggers at debug, and config results and
 * upload successes at info.
 */
package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Notes what happened to a module's events (triggered, discarded with a reason code, uploaded or
 * not) and how its config requests ended, in the log.
 */
public final class QualityManager {
    private static final String TAG = RuleUtil.genTag(QualityManager.class);
    private static final QualityManager INSTANCE = new QualityManager();

    public static QualityManager getInstance() {
        return INSTANCE;
    }

    public void onEventTrigger(String moduleId, String eventId) {
        LogUtil.d(TAG, "trigger " + moduleId + " " + eventId);
    }

    public void onDiscard(String moduleId, int code) {
        // The reason code is logged as a raw number, with no lookup or mapping.
        LogUtil.w(TAG, "discard " + moduleId + " code " + code);
    }

    public void onDiscard(String moduleId, int code, String eventId) {
        LogUtil.w(TAG, "discard " + moduleId + " " + eventId + " code " + code);
    }

    /**
     * result and reason are logged unchanged; this class gives their values no meaning.
     */
    public void onConfigFinish(String moduleId, int result) {
        LogUtil.i(TAG, "config request " + moduleId + " result " + result);
    }

    public void onConfigReason(String moduleId, int reason) {
        LogUtil.i(TAG, "config request " + moduleId + " reason " + reason);
    }

    public void onUploadFailed(String moduleId, int code) {
        LogUtil.w(TAG, "upload " + moduleId + " failed, code " + code);
    }

    /**
     * Only the count and module appear in the log; the eventIds array is not read.
     */
    public void onUploadSuccess(String moduleId, int count, String[] eventIds) {
        LogUtil.i(TAG, "uploaded " + count + " of " + moduleId);
    }
}
