/*
 * UI-thread step posted by WidgetCheckTask after its check passes; it calls
 * VivoComponentActivity.accessShowWidgetHost on the owner's activity.
 */
package com.evmerel.widget.common;

public final class ShowWidgetTask implements Runnable {
    // owner task
    public final WidgetCheckTask owner;

    public ShowWidgetTask(WidgetCheckTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        VivoComponentActivity activity = owner.activity;
        VivoComponentActivity.accessShowWidgetHost(activity);
    }
}
