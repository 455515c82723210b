/*
 * Asks LauncherManager whether the activity's request code, component name, widget id and provider
 * still match. On a match it hands ShowWidgetTask to the activity's UI thread.
 */
package com.evmerel.widget.common;

import launcher.LauncherManager;

import android.content.ComponentName;

/**
 * Delayed check on the LauncherManager handler. The widget is shown only if LauncherManager.isSameWidget
 * accepts this request code, component, widget id and provider.
 */
public final class WidgetCheckTask implements Runnable {
    // outer activity
    public final VivoComponentActivity activity;
    public final boolean isEqual;

    public WidgetCheckTask(VivoComponentActivity activity) {
        this.activity = activity;
        this.isEqual = false;
    }

    @Override
    public final void run() {
        LauncherManager instance = LauncherManager.getInstance();
        VivoComponentActivity hostActivity = this.activity;
        int requestCode = hostActivity.requestCode;
        ComponentName componentName = this.activity.getComponentName();
        VivoComponentActivity targetActivity = this.activity;
        boolean matched = instance.isSameWidget(requestCode, componentName, targetActivity.widgetId, targetActivity.provider);
        new StringBuilder("onStart isEqual 1")
                .append(this.isEqual).append(";widgetId:").append(
                this.activity.widgetId).append(":post delay ").append(matched);
        // runOnUiThread runs the show step at once when already on the UI thread, and posts it
        // otherwise; with no match nothing is shown.
        if (matched) {
            activity.runOnUiThread(new ShowWidgetTask(this));
        }
    }
}
