/*
 * Sends messages to LaunchService's bound Messenger under Robolectric and checks which of them
 * start an activity. Each test clears the process singletons first, then sends one message and
 * reads the next started activity, which is null when nothing was launched.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.service.LaunchService;
import com.vivo.healthcode.util.AppHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LaunchService: what 1 and 2 open the window's gate; a pending config change, a switched-off feature or a showing window launches nothing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchServiceTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Start.freshProcess();
    }

    /**
     * Builds and binds a new service on every call, with a null intent. Any state that lasts
     * between sends therefore lives only in the static singletons that Start.freshProcess clears.
     * Idling the main looper lets the service's handler run before the started activity is read.
     */
    private static Intent send(int what) throws RemoteException {
        Message message = Message.obtain(null, what);
        message.getData().putString("source", "com.vivo.fingerprintui");
        new Messenger(Robolectric.buildService(LaunchService.class).create().get().onBind(null)).send(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Start.app()).getNextStartedActivity();
    }

    @Test
    public void scanMessageOpensTheGateForTheScanWindow() throws RemoteException {
        Intent started = send(2);
        assertEquals(RequestPermissionLikeDialog.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("windowType", 0));
        assertEquals("com.vivo.fingerprintui", started.getStringExtra("source"));
        assertTrue(started.getBooleanExtra("lock", false));
        // What 3 is expected to start nothing, even right after what 2 started the window.
        assertNull(send(3));
    }

    @Test
    public void pendingConfigChangeIsAppliedInsteadAndSwitchedOffLaunchesNothing() throws RemoteException {
        // The static flag is set directly so that the message finds a change pending. The send is
        // expected to apply that change and clear the flag rather than launch anything.
        ConfigManager.configChanged = true;
        assertNull(send(1));
        assertFalse(ConfigManager.isConfigChanged());

        AppHelper.disableHealthCode();
        assertNull(send(1));
    }

    @Test
    public void aShowingWindowLaunchesNothing() throws RemoteException {
        // The refresh puts the window into its running state, which the next line confirms before
        // the send.
        ConfigManager.getInstance().refresh();
        assertTrue(ConfigManager.getInstance().isRunning());
        assertNull(send(1));
    }
}
