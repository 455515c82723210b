/*
 * Asks LauncherManager whether the activity's request code, component name, widget id and provider
 * still match. On a match it hands ShowWidgetQueuedTask to the activity's UI thread.
 */
package com.evmerel.widget.common;

import launcher.LauncherManager;

import android.content.ComponentName;

/**
 * Same check as WidgetCheckTask, for the path where the service was not connected. Held only
 * weakly in LauncherManager.pendingTasks.
 */
public final class WidgetCheckQueuedTask implements Runnable {
    // outer activity
    public final VivoComponentActivity activity;
    public final boolean isEqual;

    public WidgetCheckQueuedTask(VivoComponentActivity activity) {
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
        new StringBuilder("onStart isEqual 2")
                .append(this.isEqual).append(";widgetId:").append(activity.widgetId).append(
                ":post delay ").append(matched);
        // runOnUiThread runs the show step at once when already on the UI thread, and posts it
        // otherwise; with no match nothing is shown.
        if (matched) {
            activity.runOnUiThread(new ShowWidgetQueuedTask(this));
        }
    }
}
