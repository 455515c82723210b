/*
 * Carries a picture-in-picture answer from the launcher onto the UI thread and hands it to
 * WidgetCmdHandle with its state, widget id and extras.
 */
package launcher;

import android.os.Bundle;

import com.evmerel.widget.common.WidgetCmdHandle;

/** UI-thread step of the launcher's picture-in-picture answers: kind 0 expand (34), kind 1 allow enter (32). */
public final class PipStateTask implements Runnable {
    private final boolean state;
    private final int widgetId;
    private final Bundle extras;
    private final int kind;

    public PipStateTask(boolean state, int widgetId, Bundle extras, int kind) {
        this.state = state;
        this.widgetId = widgetId;
        this.extras = extras;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 1 reaches onAllowEnterPip. Every other value, not just 0, goes to onExpandPip.
        if (kind == 1) {
            WidgetCmdHandle.getInstance().onAllowEnterPip(state, widgetId, extras);
        } else {
            WidgetCmdHandle.getInstance().onExpandPip(state, widgetId, extras);
        }
    }
}
