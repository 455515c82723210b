/*
 * UI-thread step posted by WidgetCheckQueuedTask after its check passes; it calls
 * VivoComponentActivity.accessShowWidgetHost on the owner's activity.
 */
package com.evmerel.widget.common;

public final class ShowWidgetQueuedTask implements Runnable {
    // owner task
    public final WidgetCheckQueuedTask owner;

    public ShowWidgetQueuedTask(WidgetCheckQueuedTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        VivoComponentActivity activity = owner.activity;
        VivoComponentActivity.accessShowWidgetHost(activity);
    }
}
