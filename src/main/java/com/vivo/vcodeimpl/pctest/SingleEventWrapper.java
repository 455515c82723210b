package com.vivo.vcodeimpl.pctest;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * While a PC test tool is attached, the event is echoed to the log it reads.
 */
public class SingleEventWrapper {
    private static final String TAG = RuleUtil.genTag("PcTest");
    private final SingleEvent event;

    public SingleEventWrapper(SingleEvent event) {
        this.event = event;
    }

    public void send() {
        LogUtil.i(TAG, event.getModuleId() + " " + event.getEventId() + " " + event.getParams());
    }
}
