/*
 * Sends broadcasts through the manifest-registered HealthCodeReceiver and checks what reaches
 * ConfigManager: a config-update action sets the config-changed flag, screen off yields state 10,
 * and data-usage-excess yields state 10 for type 0 but nothing for type 2 or a missing type.
 * States are gathered through ConfigManager's stateListener, which send sets before each broadcast
 * and follows with an idle of the main looper.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.vivo.healthcode.manager.ConfigManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HealthCodeReceiver from the manifest: config update, screen off, data-usage type 0/1 only. */
@RunWith(RobolectricTestRunner.class)
public class HealthCodeReceiverTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Start.freshProcess();
    }

    /**
     * State codes ConfigManager reports during one test, in order.
     */
    private final List<Integer> states = new ArrayList<>();

    private void send(Intent intent) {
        // The listener is set again before each broadcast so states are recorded no matter what
        // replaced it in between.
        ConfigManager.getInstance().stateListener = states::add;
        Start.app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachActionReachesItsPart() {
        send(new Intent("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_Healthcode"));
        assertTrue(ConfigManager.isConfigChanged());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(states.contains(10));

        states.clear();
        // The enable flag is stored as false before the data-usage broadcasts are sent.
        PreferenceManager.getDefaultSharedPreferences(Start.app()).edit()
                .putBoolean(HealthCodeApplication.KEY_HEALTH_CODE_ENABLED, false).commit();
        send(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS").putExtra("type", 2));
        send(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS"));
        // A type of 2 and an intent without a type extra both leave no state; type 0 then yields
        // state 10.
        assertTrue(states.isEmpty());
        send(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS").putExtra("type", 0));
        assertTrue(states.contains(10));
    }
}
