package launcher;

import android.os.Bundle;

import com.evmerel.widget.common.VivoComponentActivity;

/**
 * UI-thread step of a launcher command for a shown widget: kind 0 (onCommand) freezes or unfreezes
 * the host view by the bundle's "frozen"; kind 1 (command 31) hands the bundle to the widget views.
 */
public final class WidgetCommandTask implements Runnable {
    private final VivoComponentActivity activity;
    private final Bundle bundle;
    private final int kind;

    public WidgetCommandTask(VivoComponentActivity activity, Bundle bundle, int kind) {
        this.activity = activity;
        this.bundle = bundle;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.widgetHostView == null || bundle == null) {
            return;
        }
        if (kind == 0) {
            activity.widgetHostView.setFrozen(bundle.getBoolean("frozen", false));
        } else {
            activity.widgetHostView.notifyWidgetState(31, bundle);
        }
    }
}
