/*
 * Runs after the launcher's binder died and binds the connector again with the application stored
 * in LauncherManager.
 */
package task;

import app.connector.BinderDeathRecipient;
import app.connector.ProtocolConnector;

import launcher.LauncherManager;

/** Posted after the launcher died: binds again unless a connection came back meanwhile. */
public final class ReconnectTask implements Runnable {
    private final int kind;
    private final BinderDeathRecipient recipient;

    public ReconnectTask(int kind, BinderDeathRecipient recipient) {
        this.kind = kind;
        this.recipient = recipient;
    }

    @Override
    public void run() {
        ProtocolConnector connector = recipient.connectorRef.get();
        // Nothing happens when connectorRef gives null. A proxy already set means the connection
        // came back, so a second connect is avoided.
        if (connector != null && connector.eventProcessProxy == null) {
            connector.connect(LauncherManager.getInstance().appContext);
        }
    }
}
