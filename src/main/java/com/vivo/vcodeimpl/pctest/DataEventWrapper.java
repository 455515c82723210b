package com.vivo.vcodeimpl.pctest;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * While a PC test tool is attached, the event is echoed to the log it reads.
 */
public class DataEventWrapper {
    private static final String TAG = RuleUtil.genTag("PcTest");
    private final DataEvent event;

    public DataEventWrapper(DataEvent event) {
        this.event = event;
    }

    public void send() {
        LogUtil.i(TAG, event.getModuleId() + " " + event.getEventId() + " " + event.getParams());
    }
}
