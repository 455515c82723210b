package com.vivo.healthcode.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmerel.widget.common.util.VivoLog;

/** The phone's log switch changed (android.vivo.bbklog.action.CHANGED): the log flag is read again. */
public class LogChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        VivoLog.checkLogEnable();
    }
}
