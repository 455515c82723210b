package com.vivo.healthcode.provider;

import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.service.HealthCodeService;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class HealthCodeWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "HealthCodeWidgetProvider";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive already dispatches update, enable and disable to the AppWidgetProvider
        // callbacks. The service does the work: it gets the same action and extras.
        super.onReceive(context, intent);
        String action = intent.getAction();
        LogUtils.i(TAG, "action:"+action);
        context.startService(new Intent(intent).setClass(context, HealthCodeService.class));
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED : {
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_DISABLED : {
                break;
            }
        }
    }
}
