/*
 * Hosts one app widget full-screen inside an activity and reports most lifecycle steps to a remote
 * event process. onCreate checks that the launching intent carries widgetId, requestCode and
 * provider, then connects the shared LauncherManager's ProtocolConnector. onStart either reuses
 * the widget id or allocates and binds a new one, then builds the host view at once or through a
 * delayed or queued check task. Commands, color changes, activation and injected input that arrive
 * from outside are wrapped in task objects and run on the UI thread.
 */
package com.evmerel.widget.common;

import ui.widget.DeferredTask;

import app.event.ipc.IComponentEventProcess;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import launcher.LauncherManager;
import launcher.WidgetActiveTask;
import launcher.WidgetCommandTask;
import launcher.PipStateTask;
import launcher.WidgetHostManager;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.VivoUtils;

import app.connector.ProtocolConnector;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

import reflect.w_2;

import com.vivo.healthcode.R;

import widget.host.view.anim.AnimatedWidgetHostView;

import ui.AnimStatusTask;
import ui.InputEventTask;

public final class VivoComponentActivity extends Activity {
    public static final String TAG = "VivoComponentActivity";
    /**
     * Starts as the intent's widgetId extra. onStart may replace it with a newly allocated id, and
     * every later proxy call and showWidgetHost use the current value.
     */
    public int widgetId;
    public int requestCode;
    public ComponentName provider;
    public Rect locationArea;
    public AnimatedWidgetHostView widgetHostView;
    /**
     * Optional widget_id_map bundle from the intent, carrying old_widget_id. showWidgetHost adds
     * new_widget_id to it before handing it to the host view.
     */
    public Bundle widgetIdMap = null;
    /**
     * Delay in milliseconds before WidgetCheckTask runs, used when a fresh id was bound while the
     * manager is connected.
     */
    public int showDelay = 500;
    /**
     * Set only when onStart queues a check while disconnected. This strong reference keeps the
     * WeakReference pushed on pendingTasks from being cleared by the garbage collector.
     */
    public Runnable pendingShowTask;
    public FrameLayout rootLayout;

    public int getWidgetId() {
        return widgetId;
    }

    public ComponentName getProvider() {
        return provider;
    }

    @Override
    public void attachBaseContext(Context base) {
        Resources resources = base.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The configuration is copied, so the adjusted density goes into a new context and the
        // base resources' configuration is left as it is.
        Configuration configuration = new Configuration(resources.getConfiguration());
        VivoLog.d(TAG, "attachBaseContext: currentDensityDp: "
                + configuration.densityDpi + " widthPixels: "
                + displayMetrics.widthPixels + " deviceDefault: "
                + DisplayMetrics.DENSITY_DEVICE_STABLE);
        // Density is overridden only when the current density differs from the stable one: a
        // 1440-pixel-wide display gets 640, and any other width gets the stable value. For
        // example, with stable 480, current 560 and width 1080 the result is 480; the same
        // mismatch at width 1440 gives 640.
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            if (displayMetrics.widthPixels == 1440) {
                configuration.densityDpi = 640;
            } else {
                configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            VivoLog.d(TAG, "attachBaseContext: result: " + configuration.densityDpi);
            // createConfigurationContext returns a context whose resources use the adjusted
            // density, and that context becomes the activity's base.
            Context newContext = base.createConfigurationContext(configuration);
            super.attachBaseContext(newContext);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        VivoLog.d(TAG, "dispatchKeyEvent " + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        VivoLog.d(TAG, "dispatchTouchEvent " + ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // State is sent only once the host view exists. The bundle says whether the activity is in
        // multi-window mode and maps orientation 2 (ORIENTATION_LANDSCAPE) to landscape and
        // anything else to portrait.
        if (widgetHostView != null) {
            Bundle bundle = new Bundle();
            boolean isMultiWindowMode = isInMultiWindowMode();
            bundle.putBoolean("multi_window", isMultiWindowMode);
            bundle.putString("screen_orientation", newConfig.orientation == 2 ? "landscape" : "portrait");
            widgetHostView.notifyWidgetState(20, bundle);
        }
        VivoLog.d(TAG, "onConfigurationChanged " + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VivoLog.d(TAG, "onCreate");
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before content is set. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the window reach the windows behind it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        rootLayout = ((FrameLayout) findViewById(R.id.root_layout));
        w_2.setViewNightMode(rootLayout, 0);
        // Initializes the shared singleton with the application; VivoWidgetApplication calls
        // initialize as well.
        LauncherManager.getInstance().initialize(getApplication());
        try {
            Intent intent = getIntent();
            // All three extras, widgetId, requestCode and provider, must be present. A missing
            // intent, missing extras or any missing key finishes the activity before anything is
            // registered.
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (!bundle.containsKey("widgetId") || !bundle
                        .containsKey("requestCode") || !bundle
                        .containsKey("provider")) {
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
            // The 0 defaults never apply, because both int keys were already required.
            // locationArea is optional and stays null when absent.
            if (getIntent() != null) {
                widgetId = getIntent().getIntExtra("widgetId", 0);
                requestCode = getIntent().getIntExtra("requestCode", 0);
                provider = getIntent().getParcelableExtra("provider");
                locationArea = getIntent().getParcelableExtra("locationArea");
                VivoLog.d(TAG, "has widget_id_map " + getIntent().hasExtra("widget_id_map"));
                if (getIntent().hasExtra("widget_id_map")) {
                    if (getIntent().getExtras() != null) {
                        widgetIdMap = getIntent().getExtras().getBundle("widget_id_map");
                        VivoLog.d(TAG, "widget id " + widgetIdMap.getInt("old_widget_id"));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the extras ends the activity before it registers with
            // the manager.
            VivoLog.e(TAG, "onCreate error ", e);
            finish();
            return;
        }
        LauncherManager launcherManager = LauncherManager.getInstance();
        // The connector is created only when none exists, so one made by the application is
        // reused. connect is still called on every onCreate.
        if (launcherManager.protocolConnector == null) {
            launcherManager.protocolConnector = new ProtocolConnector();
            launcherManager.protocolConnector.launcherManager = launcherManager;
        }
        launcherManager.protocolConnector.connect(launcherManager.appContext);
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityCreate protocolConnector connect " + sdkManager.isConnected());
        // Registers this activity in the manager's shared activities collection; onDestroy removes
        // it.
        sdkManager.activities.add(this);
        ProtocolConnector connector = sdkManager.protocolConnector;
        // The same guard appears in each lifecycle callback: nothing is sent without a connector,
        // a provider and a proxy. Any exception from the remote call is logged and swallowed so
        // the lifecycle continues.
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityCreate IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityCreate(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityCreate error, " + e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VivoLog.d(TAG, "onDestroy");
        // Removes the queued task from rootLayout's callbacks and releases the strong reference
        // that kept the queued WeakReference alive.
        if (pendingShowTask != null) {
            rootLayout.removeCallbacks(pendingShowTask);
            pendingShowTask = null;
        }
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityDestroy protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityDestroy IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityDestroy(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityDestroy error, " + e.getMessage(), e);
                }
            }
        }
        // Unregistered last, after the destroy notification has been sent.
        sdkManager.activities.remove(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Sends the same state bundle as onConfigurationChanged, but takes the multi-window flag
        // from the callback argument instead of asking isInMultiWindowMode.
        if (widgetHostView != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("multi_window", isInMultiWindowMode);
            bundle.putString("screen_orientation", newConfig.orientation == 2 ? "landscape" : "portrait");
            widgetHostView.notifyWidgetState(20, bundle);
        }
        VivoLog.d(TAG, "onMultiWindowModeChanged " + isInMultiWindowMode + "," + newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent's extras are not read. The proxy receives the widgetId and provider kept
        // from onCreate.
        super.onNewIntent(intent);
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityNewIntent protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityNewIntent IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityNewIntent(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityNewIntent error, " + e.getMessage(), e);
                }
            }
        }
        VivoLog.d(TAG, "onNewIntent");
    }

    @Override
    public void onPause() {
        super.onPause();
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityPause protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityPause IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityPause(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityPause error, " + e.getMessage(), e);
                }
            }
        }
        VivoLog.d(TAG, "onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        VivoLog.d(TAG, "onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityResume protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityResume IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityResume(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityCreate error, " + e.getMessage(), e);
                }
            }
        }
        VivoLog.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        WidgetHostManager widgetHost = LauncherManager.getInstance().widgetHost;
        AppWidgetManager appWidgetManager = LauncherManager.getInstance().appWidgetManager;
        // The shared host starts listening on every onStart, but the view is built only once,
        // while widgetHostView is still null.
        widgetHost.startListening();
        if (widgetHostView == null) {
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
            // The widget id is reused only if it is still bound to this same provider. Otherwise a
            // fresh id is allocated and bound to the provider, and the proxy calls below see the new id.
            boolean providerMatches = (appWidgetInfo != null) && (provider != null)
                    && (provider.equals(appWidgetInfo.provider));
            if (!providerMatches) {
                widgetId = widgetHost.allocateAppWidgetId();
                appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, provider);
                // When connected, the check runs after showDelay milliseconds on the manager's
                // handler. Otherwise the task goes on the manager's pendingTasks stack, where it
                // is held only weakly.
                if (LauncherManager.getInstance().isConnected()) {
                    LauncherManager.getInstance().handler.postDelayed(new WidgetCheckTask(this), showDelay);
                } else {
                    pendingShowTask = new WidgetCheckQueuedTask(this);
                    LauncherManager pendingManager = LauncherManager.getInstance();
                    if (pendingManager.pendingTasks == null) {
                        pendingManager.pendingTasks = new Stack<>();
                    }
                    pendingManager.pendingTasks.push(new WeakReference<>(pendingShowTask));
                }
            } else {
                // A reused id lets the host view be created right away.
                showWidgetHost();
            }
        }
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityStart protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityStart IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityStart(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityStart error, " + e.getMessage(), e);
                }
            }
        }
        VivoLog.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityStop protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityStop IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityStop(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityStop error, " + e.getMessage(), e);
                }
            }
        }
        VivoLog.d(TAG, "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        VivoLog.d(TAG, "onWindowFocusChanged hasWindowFocus " + hasWindowFocus());
    }

    /**
     * Builds the host view for the current widgetId, attaches it at full size to rootLayout from
     * onCreate, then reports onActivityShowWidget. createView's result is cast to
     * AnimatedWidgetHostView, so the host must produce that type or a ClassCastException is
     * thrown.
     */
    private void showWidgetHost() {
        AppWidgetHost appWidgetHost = LauncherManager.getInstance().widgetHost;
        AppWidgetManager appWidgetManager = LauncherManager.getInstance().appWidgetManager;
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
        widgetHostView = ((AnimatedWidgetHostView) appWidgetHost.createView(getApplication(), widgetId, appWidgetInfo));
        // Completes the id map with the id actually used, so the view receives both old_widget_id
        // and new_widget_id.
        if (widgetIdMap != null) {
            widgetIdMap.putInt("new_widget_id", widgetId);
            VivoLog.d(TAG, "mOldNewWidgetIdMap new widget id " + widgetId);
            widgetHostView.setOldNewWidgetIdMap(widgetIdMap);
        }
        widgetHostView.setAppWidget(widgetId, appWidgetInfo);
        widgetHostView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(widgetHostView, layoutParams);
        VivoLog.d(TAG, "showWidgetHost widgetId:" + widgetId + ":"
                + widgetHostView + ":" + widgetHostView.getChildCount());
        widgetHostView.animationStarted = true;
        widgetHostView.setAnimWidgetActive(0, -1, true);
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "onActivityShowWidget protocolConnector connect " + sdkManager.isConnected());
        ProtocolConnector connector = sdkManager.protocolConnector;
        if (connector != null && provider != null) {
            VivoLog.d("ProtocolConnectorImpl", "onActivityShowWidget IEventProcessProxy "
                    + connector.eventProcessProxy + "; " + connector.connection);
            IComponentEventProcess eventProcess = connector.eventProcessProxy;
            if (eventProcess != null) {
                try {
                    eventProcess.onActivityShowWidget(getComponentName(), widgetId, provider);
                } catch (Exception e) {
                    VivoLog.d("ProtocolConnectorImpl", "onActivityShowWidget error, " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Ignores both arguments and returns the current host view's data, or null while no view
     * exists.
     */
    public List<String> onGetDeepShortcutData(int targetWidgetId, ComponentName componentName) {
        VivoLog.d(TAG, "onGetDeepShortcutData " + widgetHostView);
        return widgetHostView != null ? widgetHostView.getDeepShortcutData() : null;
    }

    /**
     * These static accessors let code outside the class reach this activity's state. Only
     * accessShowWidgetHost exposes something that is otherwise private.
     */
    public static void accessShowWidgetHost(VivoComponentActivity vivoComponentActivity) {
        vivoComponentActivity.showWidgetHost();
    }

    public static ComponentName accessProvider(VivoComponentActivity vivoComponentActivity) {
        return vivoComponentActivity.provider;
    }

    public static int accessRequestCode(VivoComponentActivity vivoComponentActivity) {
        return vivoComponentActivity.requestCode;
    }

    public static int accessWidgetId(VivoComponentActivity vivoComponentActivity) {
        return vivoComponentActivity.widgetId;
    }

    public static AnimatedWidgetHostView accessWidgetHostView(VivoComponentActivity vivoComponentActivity) {
        return vivoComponentActivity.widgetHostView;
    }

    /**
     * 指令类消息通知
     * @param what  消息ID
     * @param info      信息
     **/
    public void onCommandToWidget(int what, int info, Bundle bundle) {
        VivoLog.d(TAG, "onCommandToWidget " + what + "; " + info);
        // Codes 31 to 34 become tasks passed to runOnUiThread, which runs them at once on the UI
        // thread or posts them otherwise. 32, 33 and 34 are ignored when bundle is null, while 31
        // passes a null bundle on. Any other code goes straight to notifyWidgetState on the
        // caller's thread and is dropped if no host view exists.
        switch (what) {
            case 31:
                runOnUiThread(new WidgetCommandTask(this, bundle, 1));
                break;
            case 32:
                if (bundle != null) {
                    // pip reads as false when the key is absent.
                    boolean isInPipMode = bundle.getBoolean("pip", false);
                    Runnable runnable = new PipStateTask(isInPipMode, info, bundle, 1);
                    runOnUiThread(runnable);
                }
                break;
            case 33:
                if (bundle != null) {
                    // getInt returns 0 when keyLauncherAnimStatus is absent.
                    int animStatus = bundle.getInt("keyLauncherAnimStatus");
                    Runnable runnable = new AnimStatusTask(this, animStatus, 2);
                    runOnUiThread(runnable);
                }
                break;
            case 34:
                if(bundle != null) {
                    boolean isExpandPipMode = bundle.getBoolean("expand_pip", false);
                    Runnable runnable = new PipStateTask(isExpandPipMode, info, bundle, 0);
                    runOnUiThread(runnable);
                }
                break;
            default:
                if (widgetHostView != null) {
                    widgetHostView.notifyWidgetState(what, bundle);
                }
                break;
        }
    }

    /**
     * targetWidgetId is ignored. The task is built with this activity and the bundle whether or
     * not the host view exists yet.
     */
    public void onCommand(int targetWidgetId, Bundle bundle) {
        VivoLog.d(TAG, "onCommand " + widgetHostView);
        runOnUiThread(new WidgetCommandTask(this, bundle, 0));
    }

    public void onWidgetColorChanged(int targetWidgetId, String color, Bundle bundle) {
        VivoLog.d(TAG, "onWidgetColorChanged " + widgetHostView);
        // targetWidgetId is ignored, and the color and bundle go to the task unchanged.
        runOnUiThread(new DeferredTask(this, color, bundle, 2));
    }

    public void onWidgetActive(int targetWidgetId, boolean active, int motion, int direction) {
        VivoLog.d(TAG, "onWidgetActive " + widgetHostView);
            // targetWidgetId is ignored. active, motion and direction pass to the task as given.
            runOnUiThread(new WidgetActiveTask(this, active, motion, direction));
        }

    public void setProvidedChanged(boolean providedChanged) {
        // Has no effect before the host view exists, and the flag is not kept for a view created
        // later.
        if (widgetHostView != null) {
            widgetHostView.providedChanged = providedChanged;
        }
    }

    public boolean onInjectKeyEvent(ComponentName componentName, int targetWidgetId, KeyEvent keyEvent) {
        // Returns true at once, before the queued task has handled the key, and ignores
        // componentName and targetWidgetId.
        runOnUiThread(new InputEventTask(this, keyEvent, 3));
        return true;
    }

    public boolean onInjectMotionEvent(ComponentName componentName, int targetWidgetId, MotionEvent motionEvent) {
        // Returns true at once, before the queued task has handled the motion event.
        runOnUiThread(new InputEventTask(this, motionEvent, 2));
        return true;
    }
}
