/*
 * Widget host for this process; LauncherManager.initialize builds it with HOST_ID, so each view it
 * makes carries the animation calls the SDK's tasks use.
 */
package launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import widget.host.view.anim.AnimatedWidgetHostView;

/** This process's widget host; every view it creates is an AnimatedWidgetHostView. */
public final class WidgetHostManager extends AppWidgetHost {
    public WidgetHostManager(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not used, so every widget gets the same plain view
        // type.
        return new AnimatedWidgetHostView(context);
    }
}
