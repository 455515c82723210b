/*
 * Bridges the Android service binding to the protocol connector. When the launcher service
 * connects, it links the connector's death recipient to the binder and wraps the binder as an
 * event-process interface stored on the connector. It then drains the launcher manager's queue of
 * deferred tasks and registers the connector's callback stub under this app's package name. On
 * disconnect it drops the stored interface and clears the queue, so tasks queued before the
 * disconnect do not run on the next connection.
 */
package app.connector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.evmerel.widget.common.util.VivoLog;

import app.event.ipc.IComponentEventProcess;
import launcher.LauncherManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Stack;

public final class LauncherServiceConnection implements ServiceConnection {
    public final ProtocolConnector connector;

    public LauncherServiceConnection(ProtocolConnector protocolConnector) {
        this.connector = protocolConnector;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        IComponentEventProcess eventProcess;
        ProtocolConnector protocolConnector = this.connector;
        VivoLog.d("ProtocolConnectorImpl", "onServiceConnected " + componentName);
        try {
            // If the binder is null this call throws inside the try and is only logged; the null
            // case is then handled below.
            iBinder.linkToDeath(protocolConnector.deathRecipient, 0);
        } catch (Exception e) {
            VivoLog.e("ProtocolConnectorImpl", "onServiceConnected linkToDeath error", e);
        }
        if (iBinder == null) {
            eventProcess = null;
        } else {
            // Within the same process the binder returns its own interface object directly;
            // otherwise calls are marshalled through a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.evmerel.launcher2.event.IComponentEventProcess");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IComponentEventProcess)) {
                eventProcess = (IComponentEventProcess) queryLocalInterface;
            } else {
                eventProcess = new IComponentEventProcess.Stub.Proxy(iBinder);
            }
        }
        // The proxy is stored before the queued tasks run, so any task that sends to the launcher
        // finds a connection.
        protocolConnector.eventProcessProxy = eventProcess;
        LauncherManager launcherManager = protocolConnector.launcherManager;
        // Run the tasks that were queued while the launcher service was not connected.
        if (launcherManager != null && launcherManager.pendingTasks != null) {
            // The stack is popped, so tasks run newest first. Entries are weak references, and a
            // task that has already been collected is skipped.
            while (!launcherManager.pendingTasks.empty()) {
                Reference reference = (WeakReference) launcherManager.pendingTasks.pop();
                if (reference != null) {
                    Runnable runnable = (Runnable) reference.get();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
        // When the event process is null the call throws, the error is logged, and no callbacks
        // arrive.
        try {
            IComponentEventProcess componentEventProcess = protocolConnector.eventProcessProxy;
            String packageName = LauncherManager.getInstance().context.getPackageName();
            EventProcessCallbackStub eventProcessCallbackStub = protocolConnector.callback;
            componentEventProcess.registerCallback(packageName, eventProcessCallbackStub);
        } catch (Exception e) {
            VivoLog.e("ProtocolConnectorImpl", "onServiceConnected addCallback error", e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        VivoLog.d("ProtocolConnectorImpl", "onServiceDisconnected " + componentName);
        ProtocolConnector protocolConnector = this.connector;
        // Clearing the proxy makes sendCommand log an error instead of calling the lost binder.
        protocolConnector.eventProcessProxy = null;
        LauncherManager launcherManager = protocolConnector.launcherManager;
        if (launcherManager != null) {
            Stack stack = launcherManager.pendingTasks;
            if (stack != null) {
                stack.clear();
            }
        }
    }
}
