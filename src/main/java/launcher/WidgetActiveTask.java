package launcher;

import com.evmerel.widget.common.VivoComponentActivity;

/** UI-thread step of the launcher's widget-active call: hands it to the host view, if shown. */
public final class WidgetActiveTask implements Runnable {
    private final VivoComponentActivity activity;
    private final boolean active;
    private final int motion;
    private final int direction;

    public WidgetActiveTask(VivoComponentActivity activity, boolean active, int motion, int direction) {
        this.activity = activity;
        this.active = active;
        this.motion = motion;
        this.direction = direction;
    }

    @Override
    public void run() {
        if (activity.widgetHostView != null) {
            activity.widgetHostView.setAnimWidgetActive(motion, direction, active);
        }
    }
}
