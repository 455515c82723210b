/*
 * Records fault events through FFPMBuilder. Each event goes under main ID 10005 with the app's
 * version name, plus a level, subtype and reason chosen by the caller. The two record methods
 * differ only in the fourth builder argument: 1 marks the event as affecting the current process
 * and 0 as not. A lazily created shared instance is reached through getInstance; it holds no state
 * of its own. Below API 26 (Android O) both methods log and record nothing.
 */
package com.vivo.healthcode.ffpm;

import android.os.Build;

import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.Utils.LogUtils;

import vivo.app.ffpm.FFPMBuilder;

public class FFPMLogic {
    private static final String TAG = "FFPMLogic";
    private static FFPMLogic mLogic;


    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each constructing one.
     */
    public static FFPMLogic getInstance() {
        if (mLogic == null) {
            synchronized (FFPMLogic.class) {
                if (mLogic == null) {
                    mLogic = new FFPMLogic();
                }
            }
        }
        return mLogic;
    }

    public void recordAffect(String subType, String reason, int level) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.d(TAG, "recordAffect FFPM no support");
            return;
        }
        LogUtils.d(TAG, "recordAffect " + subType + " " + reason);
        // 1: affects the current process
        new FFPMBuilder(FFPMConstant.FFPM_MAIN_EXCEPTION_ID,
                CommonUtils.getAppVersionName(),
                level,
                1)
                .setSubType(subType).setReason(reason).buildAndRecord();
        // Reached only if buildAndRecord returns normally, so a missing "end" log line marks a
        // failed record.
        LogUtils.d(TAG, "recordAffect end");
    }

    public void recordNoAffect(String subType, String reason, int level) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.d(TAG, "recordNoAffect FFPM no support");
            return;
        }
        LogUtils.d(TAG, "recordNoAffect " + subType + " " + reason);
        // 0: does not affect the current process
        new FFPMBuilder(FFPMConstant.FFPM_MAIN_EXCEPTION_ID,
                CommonUtils.getAppVersionName(),
                level,
                0)
                .setSubType(subType).setReason(reason).buildAndRecord();
        LogUtils.d(TAG, "recordNoAffect end");
    }
}
