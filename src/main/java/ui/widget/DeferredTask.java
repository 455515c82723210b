package ui.widget;

import android.os.Bundle;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.util.VivoLog;

import java.util.ArrayList;
import java.util.Iterator;

import widget.host.view.anim.AnimatedWidgetHostView;

/**
 * Runs the job picked by kind. owner, target and payload are cast to the types of that branch, so a
 * constructor must fill them to match the branch that run() will take.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public Object owner;
    public Object target;
    public Object payload;

    public DeferredTask(Object owner, Object target, Object payload, int base) {
        this.kind = base;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                VivoComponentActivity activity = (VivoComponentActivity) this.owner;
                // For kind 2, nothing happens when the activity has no widget host.
                if (VivoComponentActivity.accessWidgetHostView(activity) != null) {
                    AnimatedWidgetHostView widgetHost = VivoComponentActivity.accessWidgetHostView(activity);
                    widgetHost.getClass();
                    StringBuilder builder = new StringBuilder("onWidgetColorChange mAnimViews ");
                    ArrayList animViews = widgetHost.animViews;
                    VivoLog.d("VivoAppWidgetHostView", builder.append(animViews.size()).toString());
                    Iterator iterator = animViews.iterator();
                    // One bundle is shared by all widgets; it is created lazily when none was given.
                    Bundle bundle = (Bundle) this.payload;
                    while (iterator.hasNext()) {
                        IVivoWidgetBase vivoWidget = (IVivoWidgetBase) iterator.next();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // The key is written again on every pass, so a bundle passed in by the
                        // caller has any earlier color_suggested value replaced.
                        bundle.putString("color_suggested", (String) this.target);
                        vivoWidget.onWidgetStateChange(30, bundle);
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }
}
