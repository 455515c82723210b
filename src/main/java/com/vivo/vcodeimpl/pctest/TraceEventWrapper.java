package com.vivo.vcodeimpl.pctest;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * While a PC test tool is attached, the event is echoed to the log it reads.
 */
public class TraceEventWrapper {
    private static final String TAG = RuleUtil.genTag("PcTest");
    private final TraceEvent event;

    public TraceEventWrapper(TraceEvent event) {
        this.event = event;
    }

    public void send() {
        LogUtil.i(TAG, event.getModuleId() + " " + event.getEventId() + " " + event.getParams());
    }
}
