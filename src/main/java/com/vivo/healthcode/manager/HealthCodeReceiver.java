/*
 * Handles broadcasts by action. A finished unified-config update makes LockStateManager reload,
 * and screen off moves ConfigManager to state 10. A data-usage-excess broadcast of type 0 or 1
 * switches the health code on or off to match HealthCodeApplication.isEnabled(). An unrecognized
 * action ends with no effect.
 */
package com.vivo.healthcode.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.util.LockStateManager;

public class HealthCodeReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action, because its hashCode is taken below and a null action
        // would throw.
        LogUtils.d("HealthCodeReceiver", intent.getAction());
        String action = intent.getAction();
        // c stays 65535 unless a hash match is confirmed by equals, and that value reaches the
        // final return with no effect.
        char c = 65535;
        switch (action.hashCode()) {
            case -2128145023:
                if (action.equals("android.intent.action.SCREEN_OFF")) {
                    c = 1;
                    break;
                }
                break;
            case -1960200311:
                if (action.equals("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode")) {
                    c = 0;
                    break;
                }
                break;
            case -1343043410:
                if (action.equals("com.iqoo.secure.action.DATA_USAGE_EXCESS")) {
                    c = 3;
                    break;
                }
                break;
            case -403228793:
                if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                    c = 2;
                    break;
                }
                break;
        }
        if (c == 0) {
            LockStateManager.getInstance().onUpdate(null);
        } else if (c != 1) {
            if (c != 2) {
                if (c == 3) {
                    // type defaults to -1 when absent. That value, like anything other than 0 or
                    // 1, returns before any change.
                    int i = intent.getIntExtra("type", -1);
                    LogUtils.d("HealthCodeReceiver", "type:" + i);
                    if (i != 0 && 1 != i) {
                        return;
                    }
                    // The application's enabled flag picks the direction: true re-enables the
                    // health code, and false disables it.
                    if (HealthCodeApplication.isEnabled()) {
                        AppHelper.enableHealthCode();
                        return;
                    } else {
                        AppHelper.disableHealthCode();
                        return;
                    }
                } else {
                    return;
                }
            }
            intent.getStringExtra("reason");
        } else {
            // Screen off sets state 10 directly, whatever state ConfigManager held before.
            ConfigManager.getInstance().setState(10);
        }
    }
}
