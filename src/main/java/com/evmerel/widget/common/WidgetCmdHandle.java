/*
 * Relays widget commands toward the launcher and reports outcomes back through one registered
 * Callback. The View-based requestExpandPip and requestAllowEnterPip find a host view for the
 * widget view, reflectively call its onCommandToLauncherExtra with a command id, and pass the
 * success flag to the matching callback method. The widgetId-only overloads send the same command
 * ids through the LauncherManager singleton's protocolConnector instead. Window and extra-data
 * requests forward straight to LauncherManager. The notifying methods do nothing until setCallback
 * has been given a callback.
 */
package com.evmerel.widget.common;

import android.appwidget.AppWidgetHostView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import launcher.LauncherManager;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.util.VivoUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 卡片业务统一处理类
 */
public final class WidgetCmdHandle {
    /**
     * Created on the first getInstance call; the class-level lock makes concurrent first calls
     * share one instance.
     */
    public static WidgetCmdHandle mInstance;
    /**
     * The only listener; setCallback replaces any earlier one, and setting null turns every
     * notifying method into a no-op.
     */
    public Callback mCallback;

    public static WidgetCmdHandle getInstance() {
        synchronized (WidgetCmdHandle.class) {
            if (mInstance == null) {
                mInstance = new WidgetCmdHandle();
            }
            return mInstance;
        }
    }

    /**
     * Returns a new Bundle whose "result" is true only when the reflective call returned without
     * throwing; a null hostView, a missing method or any exception leaves it false. On success the
     * caller's extras are also copied into the returned bundle. The launcher receives a separate
     * bundle with "widgetId" put first and then all extras entries, so an extras key named
     * "widgetId" replaces it: widgetId 7 with extras {x=1} sends {widgetId=7, x=1}.
     */
    private Bundle invokeCmdToLauncher(AppWidgetHostView hostView, int cmdId, int widgetId, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        if (hostView != null) {
            // Looked up again on every call against the runtime class of hostView, with an (int,
            // Bundle) signature.
            Method method = VivoUtils.getAccessibleMethod(hostView.getClass(), "onCommandToLauncherExtra", int.class, Bundle.class);
            if (method != null) {
                try {
                    Object[] objArr = new Object[2];
                    Bundle finalBundle = new Bundle();
                    finalBundle.putInt("widgetId", widgetId);
                    finalBundle.putAll(extras);
                    objArr[0] = Integer.valueOf(cmdId);
                    objArr[1] = finalBundle;
                    method.invoke(hostView, objArr);
                    bundle.putBoolean("result", true);
                    bundle.putAll(extras);
                } catch (Exception e) {
                    VivoLog.d("WidgetCmdHandle", "invokeCmdToLauncher error " + e.getMessage(), e);
                }
            }
        }
        return bundle;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Every method has an empty default body, so an implementation overrides only the events it
     * handles.
     */
    public interface Callback {
        default void closeWindow(Bundle bundle) {
        }

        default void showWindow(ViewGroup view, Bundle args) {
        }

        default void updateExtraData(Bundle extras) {
        }

        default void onExpandPip(boolean result, int widgetId, Bundle extras) {
        }

        default void onAllowEnterPip(boolean isAllow, int widgetId, Bundle extras) {
        }
    }

    public void onExpandPip(boolean result, int widgetId, Bundle extras) {
        if (this.mCallback != null) {
            this.mCallback.onExpandPip(result, widgetId, extras);
        }
    }

    public void onAllowEnterPip(boolean result, int widgetId, Bundle extras) {
        if (this.mCallback != null) {
            this.mCallback.onAllowEnterPip(result, widgetId, extras);
        }
    }

    public void showWindow(ViewGroup view, Bundle args) {
        if (this.mCallback != null) {
            this.mCallback.showWindow(view, args);
        }
    }

    public void updateExtraData(Bundle extras) {
        if (this.mCallback != null) {
            this.mCallback.updateExtraData(extras);
        }
    }

    public void closeWindow(Bundle bundle) {
        if (this.mCallback != null) {
            this.mCallback.closeWindow(bundle);
        }
    }

    /**
     * The callback fires in every case: false when no host view or method was found or the call
     * threw. It receives the caller's original extras rather than the merged bundle.
     */
    public void requestExpandPip(View hostView, int widgetId, Bundle extras) {
        Bundle result = invokeCmdToLauncher(VivoUtils.getLauncherAppWidgetHostView(hostView), 34, widgetId, extras);
        boolean actionResult = result.getBoolean("result", false);
        onExpandPip(actionResult, widgetId, extras);
    }

    public void requestAllowEnterPip(View hostView, int widgetId, Bundle extras) {
        Bundle bundle = invokeCmdToLauncher(VivoUtils.getLauncherAppWidgetHostView(hostView), 32, widgetId, extras);
        boolean actionResult = bundle.getBoolean("result", false);
        onAllowEnterPip(actionResult, widgetId, extras);
    }

    /**
     * Sending depends only on protocolConnector being non-null; isConnected is just logged. One
     * command goes out per registered activity whose widget id matches, so none go out if nothing
     * matches and several if activities share an id. No callback is notified on this route.
     */
    public void requestExpandPip(int widgetId, Bundle extras) {
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "requestExpandPip protocolConnector connect " + sdkManager.isConnected());
        if (sdkManager.protocolConnector != null) {
            ArrayList<VivoComponentActivity> activities = sdkManager.activities;
            if (activities != null) {
                for (VivoComponentActivity activity : activities) {
                    if (activity.getWidgetId() == widgetId) {
                        sdkManager.protocolConnector.sendCommand(34, widgetId, activity.getComponentName(), extras);
                    }
                }
            }
        }
    }

    public void requestAllowEnterPip(int widgetId, Bundle extras) {
        LauncherManager sdkManager = LauncherManager.getInstance();
        VivoLog.d("SDKManager", "requestAllowPipMode protocolConnector connect " + sdkManager.isConnected());
        if (sdkManager.protocolConnector != null) {
            ArrayList<VivoComponentActivity> activities = sdkManager.activities;
            if (activities != null) {
                for (VivoComponentActivity activity : activities) {
                    if (activity.getWidgetId() == widgetId) {
                        sdkManager.protocolConnector.sendCommand(32, widgetId, activity.getComponentName(), extras);
                    }
                }
            }
        }
    }

    /**
     * A null args is replaced by a new Bundle; otherwise "resId" is written into the caller's own
     * bundle, overwriting any earlier value under that key.
     */
    public void requestShowWindow(int widgetId, int resId, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("resId", resId);
        LauncherManager.getInstance().showWindow(widgetId, args);
    }

    /**
     * Unlike the resId overload, args reaches LauncherManager unchanged, including null.
     */
    public void requestShowWindow(int widgetId, Bundle args) {
        LauncherManager.getInstance().showWindow(widgetId, args);
    }

    public void requestCloseWindow(int widgetId, Bundle args) {
        LauncherManager.getInstance().closeWindow(widgetId);
    }

    public void requestSetExtraData(int widgetId, Bundle extras) {
        LauncherManager.getInstance().setExtraData(widgetId, extras);
    }
}
