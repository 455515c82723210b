/*
 * Carries the launcher's animation status onto the UI thread, wrapping it in a Bundle for the
 * widget host view's state notification.
 */
package ui;

import android.os.Bundle;

import com.evmerel.widget.common.VivoComponentActivity;

/** UI-thread step of launcher command 33: hands the launcher's animation status to the widget views. */
public final class AnimStatusTask implements Runnable {
    private final VivoComponentActivity activity;
    private final int animStatus;
    private final int kind;

    public AnimStatusTask(VivoComponentActivity activity, int animStatus, int kind) {
        this.activity = activity;
        this.animStatus = animStatus;
        this.kind = kind;
    }

    @Override
    public void run() {
        // When the activity shows no host view yet, the status is dropped rather than kept for
        // later.
        if (activity.widgetHostView != null) {
            Bundle bundle = new Bundle();
            // A fresh Bundle is built on each run, so no receiver sees a Bundle shared with
            // another run.
            bundle.putInt("keyLauncherAnimStatus", animStatus);
            activity.widgetHostView.notifyWidgetState(33, bundle);
        }
    }
}
