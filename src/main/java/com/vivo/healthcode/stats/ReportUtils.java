/*
 * Sends statistics events through the vcode Tracker. init configures the tracker with the enabled
 * flag. traceEventCommit wraps an event id and EventData parameters into a TraceEvent under app id
 * "A673" and posts it to a background handler thread, where sendTrace logs failures instead of
 * rethrowing them. reportOncePerDay adds a throttle for each event id, with the last send time
 * stored in preferences.
 */
package com.vivo.healthcode.stats;

import android.app.Application;
import android.os.Handler;

import com.vivo.healthcode.thread.HandlerThreadFactory;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;

import vivo.util.VLog;

public final class ReportUtils {

    /**
     * One looper thread named "DataReportUtils" is created when the class loads; posted events run
     * on it one at a time, in posting order.
     */
    private static Handler handler = new Handler(HandlerThreadFactory.makeHandlerThread("DataReportUtils").getLooper());

    /**
     * 输入支付渠道，输出渠道名称
     */
    public static String getChannelName(int paymentChannel) {
        // Any value other than 1 or 2, including 0 and negatives, maps to the third name.
        if (paymentChannel == 1) {
            return "微信";
        } else if (paymentChannel == 2) {
            return "支付宝";
        } else {
            return "政务";
        }
    }

    private static void sendTrace(TraceEvent traceEvent) {
        try {
            Tracker.onTraceEvent(traceEvent);
        } catch (Exception exception) {
            VLog.w("VcodeReportUtils", "[onTraceEvent] " + exception.getMessage());
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            VLog.w("VcodeReportUtils", "[onTraceEvent] UnsatisfiedLinkError " + unsatisfiedLinkError.getMessage());
        }
    }

    /**
     * 每隔一天最多上报一次
     */
    public static void reportOncePerDay(String eventId, EventData eventData) {
        // eventId is both the preference key for the last send time and the event id, and 0 means
        // never sent. Example: last send at 1,000 ms and now at 86,401,000 ms gives a difference
        // of exactly one day, so the event is sent. abs() also lets a clock moved back by a day or
        // more trigger a send.
        long lastSendTime = CommonUtils.getPreference(eventId, Long.valueOf(0L)).longValue();
        long currentTimeMillis = System.currentTimeMillis();
        // 一天的毫秒数
        if (Math.abs(currentTimeMillis - lastSendTime) >= 86400000L) {
            // The send comes before the timestamp is stored; because sending is only posted, the
            // stored time marks the request, not delivery.
            traceEventCommit(eventId, eventData);
            CommonUtils.putPreferenceValue(eventId,Long.valueOf(currentTimeMillis));
        }
    }

    /**
     * 是否启用数据上报
     */
    public static boolean enabled = true;

    /**
     * 初始化util
     */
    public static void init(Application application) {
        try {
            // The enable flag is set before init, and any exception from either call is only
            // logged.
            TrackerConfig.setTrackerEnable(enabled);
            TrackerConfig.init(application, false);
        } catch(Exception exception) {
            VLog.w("VcodeReportUtils", "VcodeReportInit " + exception.getMessage());
        }
    }

    /**
     * 上报数据
     */
    public static void traceEventCommit(String eventId, EventData dataReportData) {
        HashMap<String, String> map;
        // This is the map EventData received from its Builder, not a copy, so clearing it below
        // also empties the caller's EventData.
        HashMap<String, String> params = dataReportData.params;
        if (params == null) {
            map = new HashMap<>();
        } else {
            map = params;
        }
        // With reporting disabled, the event is dropped here and never reaches the tracker.
        if (!enabled) {
            map.clear();
            VLog.i("VcodeReportUtils", "[traceEventCommit] Utils.REPORT_DATA_ENABLE = " + enabled);
            return;
        }
        TraceEvent traceEvent = new TraceEvent("A673", eventId, map);
        // Posting keeps tracker work off the caller's thread, such as the UI thread for click
        // events.
        if (handler != null) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        sendTrace(traceEvent);
                    }
                });
            } catch (Exception exception) {
                VLog.e("VcodeReportUtils", "[traceEventCommit] " + exception.getMessage());
            }
            return;
        }
        sendTrace(traceEvent);
    }
}
