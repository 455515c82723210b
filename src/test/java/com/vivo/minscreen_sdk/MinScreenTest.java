/*
 * Drives the mini-screen receivers with real broadcasts and reads the effect through
 * MinScreenManager and the lock-state listeners in CallbackRegistry. Each send switches the
 * mini-screen setting on, broadcasts, then drains the main looper so receivers have run before the
 * enabled flag is read. One test maps secret open and close broadcasts to listener states and
 * shows nothing reaches listeners with the setting off. The other covers screen on, user present,
 * screen off and shutdown against keyguard, display state and the feature property.
 */
package com.vivo.minscreen_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import androidx.test.core.app.ApplicationProvider;
import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.minscreen_sdk.view.FloatWindowView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** F1: MinScreenReceiver (manifest) and LockViewManager's receiver (registered at the app's start). */
@RunWith(RobolectricTestRunner.class)
public class MinScreenTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    private final MinScreenManager manager = MinScreenManager.getInstance();

    /**
     * The manager and registry are process-wide singletons, so the window and listeners are
     * dropped after every test to keep them out of the next one.
     */
    @After
    public void noWindow() {
        manager.floatWindow = null;
        CallbackRegistry.getInstance().lockStateListeners.clear();
    }

    /** Sends an action with the phone's mini screen on; answers whether it is still on. */
    private boolean send(Intent intent) {
        Settings.System.putInt(app.getContentResolver(), MinScreenManager.KEY_ENABLED, 1);
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper; without idling, the receivers would not yet
        // have run when isEnabled is read.
        shadowOf(Looper.getMainLooper()).idle();
        return manager.isEnabled();
    }

    @Test
    public void lockStatesReachListenersWhileTheMiniScreenIsOn() {
        List<Integer> states = new ArrayList<>();
        CallbackRegistry.getInstance().lockStateListeners.add(states::add);
        String close = "com.vivo.softwarelock.intent.action.SECRET_CLOSE";
        send(new Intent("com.vivo.softwarelock.intent.action.SECRET_OPEN"));
        send(new Intent(close).putExtra("success", true).putExtra("msg", "success"));
        send(new Intent(close).putExtra("success", false).putExtra("msg", "cancel"));
        send(new Intent(close).putExtra("success", true).putExtra("msg", "cancel"));
        send(new Intent(close).putExtra("success", true));
        // Five broadcasts yield only three states, in the order 3, 1, 2, so two of the close
        // variants pass nothing on.
        assertEquals(Arrays.asList(3, 1, 2), states);

        // With the setting off, the same open broadcast adds no state, so the list stays at three.
        Settings.System.putInt(app.getContentResolver(), MinScreenManager.KEY_ENABLED, 0);
        app.sendBroadcast(new Intent("com.vivo.softwarelock.intent.action.SECRET_OPEN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, states.size());
    }

    @Test
    public void screenOnRestoresOnlyUnlockedAndUnlockOnlyAShowingWindow() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        // With the keyguard locked, screen on and user present both leave the mini screen on.
        assertTrue(send(new Intent(Intent.ACTION_SCREEN_ON)));
        assertTrue(send(new Intent(Intent.ACTION_USER_PRESENT)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.floatWindow = new FloatWindowView(activity, null);
        activity.setContentView(manager.floatWindow);
        // While the default display is still on, screen off leaves the window open; only after the
        // display is shadowed as off does the same broadcast close it.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse((Boolean) ReflectionHelpers.getField(manager.floatWindow, "closed"));
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)).setState(Display.STATE_OFF);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue((Boolean) ReflectionHelpers.getField(manager.floatWindow, "closed"));
        // Once the window is closed, user present switches the mini screen off and the window is
        // not shown.
        assertFalse(send(new Intent(Intent.ACTION_USER_PRESENT)));
        assertFalse(manager.floatWindow.isShowing());

        shadowOf(keyguard).setKeyguardLocked(false);
        // With the keyguard unlocked, the feature property decides screen on: with the feature
        // listed the mini screen stays on, with an empty property it turns off.
        ShadowSystemProperties.override("ro.vivo.features", "vivo.software.minscreen");
        assertTrue(send(new Intent(Intent.ACTION_SCREEN_ON)));
        ShadowSystemProperties.override("ro.vivo.features", "");
        assertFalse(send(new Intent(Intent.ACTION_SCREEN_ON)));
        assertFalse(send(new Intent(Intent.ACTION_SHUTDOWN)));
    }
}
