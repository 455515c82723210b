/*
 * Owns the client side of the link to the launcher's component event service. connect binds to the
 * launcher package with this object's service connection, which later fills eventProcessProxy.
 * sendCommand forwards commands through that proxy only while it is set. The callback stub and the
 * death recipient are created once here and reused by the connection on each connect.
 */
package app.connector;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.evmerel.widget.common.util.VivoLog;

import app.event.ipc.IComponentEventProcess;
import launcher.LauncherManager;

import java.lang.ref.WeakReference;

public final class ProtocolConnector {
    public final EventProcessCallbackStub callback;
    public final BinderDeathRecipient deathRecipient;
    public IComponentEventProcess eventProcessProxy;
    /**
     * The service connection reads this to drain or clear pending tasks. While it is null, queued
     * tasks are neither run nor cleared.
     */
    public LauncherManager launcherManager;
    public final LauncherServiceConnection connection = new LauncherServiceConnection(this);

    public ProtocolConnector() {
        BinderDeathRecipient recipient = new BinderDeathRecipient();
        // The reference is weak, so the recipient does not by itself keep this connector
        // reachable.
        recipient.connectorRef = new WeakReference<>(this);
        this.deathRecipient = recipient;
        this.callback = new EventProcessCallbackStub();
    }

    public final void sendCommand(int command, int widgetId, ComponentName componentName, Bundle bundle) {
        StringBuilder newStringBuilder = new StringBuilder("onCommandToLauncher IEventProcessProxy ");
        newStringBuilder.append(this.eventProcessProxy);
        newStringBuilder.append("; ");
        newStringBuilder.append(this.callback);
        VivoLog.d("ProtocolConnectorImpl", newStringBuilder.toString());
        IComponentEventProcess componentEventProcess = this.eventProcessProxy;
        // Without a proxy the command is dropped after logging; it is not queued for later.
        if (componentEventProcess != null && this.callback != null) {
            try {
                // Exceptions from the remote call, including a RemoteException when the service
                // has died, are logged and not rethrown.
                componentEventProcess.commandToLauncher(command, widgetId, componentName, bundle);
                return;
            } catch (Exception e) {
                VivoLog.e("ProtocolConnectorImpl", "onCommandToLauncher error", e);
                return;
            }
        }
        VivoLog.e("ProtocolConnectorImpl", new StringBuilder("onCommandToLauncher error, ").append(this.eventProcessProxy).append(";").append(this.callback).toString());
    }

    public final void connect(Application application) {
        if (application == null) {
            VivoLog.d("ProtocolConnectorImpl", "bindService false, context = null");
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("vivo.intent.component.server.action");
            intent.setPackage("com.evmerel.launcher2");
            intent.putExtra("package", application.getPackageName());
            // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if needed. The logged
            // boolean only says whether the bind was accepted; the proxy arrives later through
            // onServiceConnected.
            VivoLog.d("ProtocolConnectorImpl", "bindService " + application.bindService(intent, this.connection, 1));
        } catch (Exception e) {
            VivoLog.e("ProtocolConnectorImpl", "bindService error", e);
        }
    }
}
