/*
 * Keeps the launcher SDK's process-wide state in one eagerly built instance. initialize fills the
 * platform services, the main-thread handler and the widget host from the Application, and clears
 * the connector and activity lists when the application changes. The find methods search the
 * activity lists by widget id. showWindow, closeWindow and setExtraData use those lookups to open
 * or finish a full-screen window or to forward data to the launcher. showWindow needs initialize
 * to have run first, because it starts the activity from context.
 */
package launcher;

import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.connector.ProtocolConnector;

import com.evmerel.widget.common.FullScreenActivity;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.util.VivoLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The launcher SDK's one shared state: the application, the connector to the launcher, the widget
 * host and the live component and full-screen activities, found by widget id.
 */
public final class LauncherManager {
    private static final String TAG = "SDKManager";
    /** Host id of this process's own widget host. */
    public static final int HOST_ID = 1024;
    /** Launcher command carrying extra data for a widget (sent through commandToLauncher). */
    public static final int COMMAND_SET_EXTRA_DATA = 40;
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final LauncherManager INSTANCE = new LauncherManager();

    public Context context;
    public Application appContext;
    public Handler handler;
    public AppWidgetManager appWidgetManager;
    public KeyguardManager keyguardManager;
    public WidgetHostManager widgetHost;
    public ProtocolConnector protocolConnector;
    public final ArrayList<VivoComponentActivity> activities = new ArrayList<>();
    public final ArrayList<FullScreenActivity> fullScreenActivities = new ArrayList<>();
    /**
     * Holds tasks through weak references, so a queued Runnable that nothing else keeps alive can
     * be collected before it runs.
     */
    public Stack<WeakReference<Runnable>> pendingTasks = new Stack<>();

    public static LauncherManager getInstance() {
        return INSTANCE;
    }

    /**
     * The application and every component activity call it; only a new application (a new
     * process) starts the state afresh.
     */
    public void initialize(Application application) {
        // Repeated calls with the same Application change nothing: a second activity calling
        // initialize keeps the current connector and lists.
        if (appContext == application || application == null) {
            return;
        }
        // State tied to the earlier application is dropped before the new one is stored, so no
        // connector or activity from it survives.
        protocolConnector = null;
        activities.clear();
        fullScreenActivities.clear();
        pendingTasks = new Stack<>();
        appContext = application;
        VivoLog.setBasePackage(application.getPackageName());
        context = application;
        // Bound to the main looper, so posted work runs on the UI thread whichever thread called
        // initialize.
        handler = new Handler(Looper.getMainLooper());
        appWidgetManager = AppWidgetManager.getInstance(application);
        keyguardManager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        widgetHost = new WidgetHostManager(application, HOST_ID);
    }

    public boolean isConnected() {
        // A connector whose eventProcessProxy is still null counts as not connected, so callers
        // never reach the proxy through a null reference.
        return protocolConnector != null && protocolConnector.eventProcessProxy != null;
    }

    /** Asks the launcher whether it started this activity for this widget. */
    public boolean isSameWidget(int requestCode, ComponentName component, int widgetId, ComponentName provider) {
        if (!isConnected()) {
            return false;
        }
        try {
            return protocolConnector.eventProcessProxy.checkComponentState(requestCode, component, widgetId, provider);
        } catch (Exception e) {
            VivoLog.e(TAG, "isSameWidget error", e);
            return false;
        }
    }

    public VivoComponentActivity findComponentActivity(int widgetId, ComponentName component) {
        for (VivoComponentActivity activity : activities) {
            // A null component matches any activity with the widget id, and the first match in
            // list order wins.
            if (activity.widgetId == widgetId && (component == null || component.equals(activity.getComponentName()))) {
                return activity;
            }
        }
        return null;
    }

    public VivoComponentActivity getComponentActivity(int widgetId) {
        return findComponentActivity(widgetId, null);
    }

    public FullScreenActivity findFullScreenActivity(int widgetId, ComponentName component) {
        for (FullScreenActivity activity : fullScreenActivities) {
            if (activity.widgetId == widgetId && (component == null || component.equals(activity.getComponentName()))) {
                return activity;
            }
        }
        return null;
    }

    /** Opens FullScreenActivity for the widget; the bundle's "resId" is the layout it shows. */
    public void showWindow(int widgetId, Bundle bundle) {
        // NEW_TASK is needed because context is the Application, not an activity.
        Intent intent = new Intent(context, FullScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The provider extra is added only when a component activity for this widget is in the
        // list. Otherwise the intent carries just the bundle and the id.
        VivoComponentActivity owner = getComponentActivity(widgetId);
        if (owner != null) {
            intent.putExtra("provider", owner.provider);
        }
        // widgetId is put after the bundle's extras, so it overrides any "widgetId" key the bundle
        // held.
        context.startActivity(intent.putExtra("widgetId", widgetId));
    }

    public void closeWindow(int widgetId) {
        // Finishes only the first full-screen activity with this id, and does nothing when there
        // is none.
        FullScreenActivity activity = findFullScreenActivity(widgetId, null);
        if (activity != null) {
            activity.finish();
        }
    }

    public void setExtraData(int widgetId, Bundle bundle) {
        VivoComponentActivity owner = getComponentActivity(widgetId);
        // Without a connector the data is dropped silently. With one, the component is null when
        // no activity shows the widget.
        if (protocolConnector != null) {
            protocolConnector.sendCommand(COMMAND_SET_EXTRA_DATA, widgetId, owner != null ? owner.getComponentName() : null, bundle);
        }
    }
}
