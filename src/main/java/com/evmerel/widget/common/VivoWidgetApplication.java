/*
 * Application that sets up the shared LauncherManager as soon as its base context is attached. It
 * records itself as the static instance, initializes the manager, creates and links a
 * ProtocolConnector if none exists, connects it and starts the widget host listening. The request
 * methods forward window requests to the manager.
 */
package com.evmerel.widget.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import launcher.LauncherManager;
import launcher.WidgetHostManager;

import app.connector.ProtocolConnector;

public class VivoWidgetApplication extends Application {
    /**
     * Set in attachBaseContext, so getInstance returns null before that point.
     */
    public static VivoWidgetApplication mInstance;

    public static VivoWidgetApplication getInstance() {
        return mInstance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mInstance = this;
        LauncherManager.getInstance().initialize(mInstance);
        LauncherManager launcherManager = LauncherManager.getInstance();
        if (launcherManager.protocolConnector == null) {
            launcherManager.protocolConnector = new ProtocolConnector();
            launcherManager.protocolConnector.launcherManager = launcherManager;
        }
        launcherManager.protocolConnector.connect(launcherManager.appContext);
        WidgetHostManager widgetHost = LauncherManager.getInstance().widgetHost;
        // The host may be absent after initialize, so listening starts only when it exists.
        if (widgetHost != null) {
            widgetHost.startListening();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // 空实现
    public void showWindow(ViewGroup contentViewGroup, Bundle bundle) {
    }

    // 空实现
    public void closeWindow(Bundle bundle) {
    }

    // 空实现
    public void updateExtraData(Bundle bundle) {
    }

    public void requestShowWindow(int requestId, Bundle bundle) {
        LauncherManager.getInstance().showWindow(requestId, bundle);
    }

    public void requestShowWindow(int requestId, int resId, Bundle bundle) {
        // A null bundle is replaced with a new one so resId can always be added. A caller-supplied
        // bundle is changed in place.
        if(bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("resId", resId);
        LauncherManager.getInstance().showWindow(requestId, bundle);
    }

    public void requestCloseWindow(int requestId, Bundle bundle) {
        LauncherManager.getInstance().closeWindow(requestId);
    }

    public void requestSetExtraData(int requestId, Bundle bundle) {
        LauncherManager.getInstance().setExtraData(requestId, bundle);
    }
}
