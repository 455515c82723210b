/*
 * Reacts to the death of the launcher service's binder by logging it and scheduling a reconnect
 * task on the launcher manager's handler.
 */
package app.connector;

import android.os.IBinder;

import com.evmerel.widget.common.util.VivoLog;

import launcher.LauncherManager;
import task.ReconnectTask;

import java.lang.ref.WeakReference;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {
    public WeakReference<ProtocolConnector> connectorRef;

    @Override
    public final void binderDied() {
        VivoLog.d("ProtocolConnectorImpl", "binderDied");
        LauncherManager launcherManager = LauncherManager.getInstance();
        ReconnectTask reconnectTask = new ReconnectTask(13, this);
        // The reconnect runs ten seconds after the death, not at once.
        launcherManager.handler.postDelayed(reconnectTask, 10000L);
    }
}
