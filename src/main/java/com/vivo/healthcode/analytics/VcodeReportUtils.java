/*
 * Sends analytics events to the vcode Tracker library under module ID A673. Both commit paths wrap
 * the parameters in a TraceEvent or SingleEvent and post it to one shared background handler
 * thread, so the tracker call never runs on the caller's thread. Tracker errors are logged and
 * swallowed. A global flag turns all reporting off, and an overload of traceEventCommit limits an
 * event to once per time window by storing its last report time in preferences.
 */
package com.vivo.healthcode.analytics;

import android.app.Application;
import android.os.Handler;

import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.thread.HandlerThreadFactory;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;

public class VcodeReportUtils {
    private static final String TAG = "VcodeReportUtils";
    /**
     * When false, both commit methods clear the caller's parameter map and return without
     * reporting.
     */
    public static boolean REPORT_DATA_ENABLE = true;
    private static final String sModuleId = "A673"; // 项目id
    /**
     * 86,400,000 ms, suitable as the durationTime window for reporting an event at most once per
     * day.
     */
    public static final long DAY_TIME = 24 * 60 * 60 * 1000; // 一天的时间
    private static Handler sHandler = null;

    static {
        // Created once when the class loads, so every event is reported in post order on this
        // single thread.
        sHandler = new Handler(HandlerThreadFactory.makeHandlerThread("DataReportUtils").getLooper());
    }

    /**
     * 埋点init
     */
    public static void reportInit(Application application) {
        try {
            TrackerConfig.setTrackerEnable(REPORT_DATA_ENABLE);
            TrackerConfig.init(application,false);
        } catch (Exception e) {
            LogUtils.w(TAG, "VcodeReportInit " + e.getMessage());
        }
    }

    /**
     * TraceEvent 需要一段时间的事件
     *
     * @param durationTime 一段时间内只需要上报一次(去重上报)
     */
    public static void traceEventCommit(String eventId, VcodeReportParams vcodeReportParams, long durationTime) {
        // The stored time defaults to 0, so the first call reports whenever durationTime is no
        // more than the current epoch time. For example, with DAY_TIME, a last report 23 hours ago
        // gives a gap of 82,800,000 ms, which is below the window, so the event is skipped.
        long lastReportTime= CommonUtils.getPreference(eventId, 0L);
        long curTime=System.currentTimeMillis();
        // Taking the absolute value means a clock set backwards also counts as elapsed time.
        if (Math.abs(curTime-lastReportTime) >= durationTime){
            traceEventCommit(eventId,vcodeReportParams);
            // Saved even when reporting is disabled, because the inner call returns without any
            // error.
            CommonUtils.putPreferenceValue(eventId,curTime);
        }
    }

    /**
     * TraceEvent 需要一段时间的事件
     *
     */
    public static void traceEventCommit(String eventId, VcodeReportParams vcodeReportParams) {
        HashMap<String, String> param = vcodeReportParams.getParams();
        if (param == null) {
            param = new HashMap<String, String>();
        }
        if (!REPORT_DATA_ENABLE) {
            // The map is the same instance held by vcodeReportParams, so this empties the caller's
            // parameters as well.
            param.clear();
            LogUtils.i(TAG, "[traceEventCommit] Utils.REPORT_DATA_ENABLE = " + REPORT_DATA_ENABLE);
            return;
        }
        final TraceEvent vcodeEvent = new TraceEvent(sModuleId, eventId, param);
        if (sHandler != null) {
            try {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VcodeReportUtils.onTraceEvent(vcodeEvent);
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "[traceEventCommit] " + e.getMessage());
            }
        } else {
            onTraceEvent(vcodeEvent);
        }
    }


    /**
     * Report a SingleEvent with its start time and duration
     */
    public static void singleEventCommit(String eventId, long createTime, long duration,
                                         VcodeReportParams vcodeReportParams) {
        HashMap<String, String> param = vcodeReportParams.getParams();
        if (param == null) {
            param = new HashMap<String, String>();
        }
        if (!REPORT_DATA_ENABLE) {
            param.clear();
            LogUtils.i(TAG, "[singleEventCommit] Utils.REPORT_DATA_ENABLE = " + REPORT_DATA_ENABLE);
            return;
        }
        final SingleEvent vcodeEvent = new SingleEvent(sModuleId, eventId, createTime, duration, param);
        if (sHandler != null) {
            try {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VcodeReportUtils.onSingleEvent(vcodeEvent);
                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, "[singleEventCommit] " + e.getMessage());
            }
        } else {
            onSingleEvent(vcodeEvent);
        }
    }

    private static void onTraceEvent(TraceEvent event) {
        try {
                Tracker.onTraceEvent(event);
        } catch (Exception e) {
            LogUtils.w(TAG, "[onTraceEvent] " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            LogUtils.w(TAG, "[onTraceEvent] UnsatisfiedLinkError " + e.getMessage());
        }
    }

    private static void onSingleEvent(SingleEvent event) {
        try {
            Tracker.onSingleEvent(event);
        } catch (Exception e) {
            LogUtils.w(TAG, "[onSingleEvent] " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            LogUtils.w(TAG, "[onSingleEvent] UnsatisfiedLinkError " + e.getMessage());
        }
    }


    /**
     * 名称
     * 1 微信 2 支付宝 其他 政务
     */
    public static String getIconName(int icon){
        if (icon==1){
            return "微信";
        }else if (icon==2){
            return "支付宝";
        }
       return "政务";
    }
}
