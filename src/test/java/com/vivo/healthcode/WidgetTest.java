/*
 * Drives the home-screen widget under Robolectric. Each test starts from Start.freshProcess,
 * places the widget, clicks its two image buttons and checks the service intents those clicks
 * queue. Start.runServices then delivers the queued intents, and each test reads the result either
 * from the WindowManagerGlobal window list (the floating overlay) or from the started-activity
 * queue (the permission gate).
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import com.google.android.material.tabs.TabLayout;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The widget, its health-code tap and its scan tap, as Start delivers them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Runs before every test, because the later assertions count attached windows from zero
        // and read the service and activity queues from empty.
        Start.freshProcess();
    }

    @Test
    public void updateBindsBothButtonsToTheService() {
        View widget = Start.placeWidget();
        widget.findViewById(R.id.iv_scan).performClick();
        // getNextStartedService pops the oldest queued start, so the scan click's intent is read
        // before the health-code click adds its own.
        Intent tap = shadowOf(Start.app()).getNextStartedService();
        assertEquals("com.vivo.healthcode.scan", tap.getAction());
        widget.findViewById(R.id.iv_health_code).performClick();
        assertEquals("com.vivo.healthcode.healthcode", shadowOf(Start.app()).getNextStartedService().getAction());
    }

    @Test
    public void healthCodeTapShowsTheOverlayWithThreeTabsAndCloseRemovesIt() {
        Start.placeWidget().findViewById(R.id.iv_health_code).performClick();
        // The click only queues a service intent; runServices has to run before overlay() counts
        // windows.
        Start.runServices();
        View overlay = overlay();
        assertEquals(3, ((TabLayout) overlay.findViewById(R.id.tab_layout)).getTabCount());
        overlay.findViewById(R.id.iv_close).performClick();
        // An empty window list shows the close button detached the overlay rather than only hiding
        // it.
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().isEmpty());

        Start.placeWidget().findViewById(R.id.iv_health_code).performClick();
        Start.runServices();
        overlay();
        // Second round: the overlay is up again, and the widget provider is sent the disabled
        // broadcast, which is what arrives when the last widget is removed.
        Start.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(Start.app(),
                com.vivo.healthcode.provider.HealthCodeWidgetProvider.class));
        // Idling the main looper delivers the broadcast; runServices then processes any service
        // work it started, and after that no window may remain.
        shadowOf(Looper.getMainLooper()).idle();
        Start.runServices();
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().isEmpty());
    }

    @Test
    public void scanTapOpensTheGate() {
        Start.placeWidget().findViewById(R.id.iv_scan).performClick();
        Start.runServices();
        Intent started = shadowOf(Start.app()).getNextStartedActivity();
        assertEquals(RequestPermissionLikeDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("healthcode", started.getStringExtra("source"));
    }

    private static View overlay() {
        // Fails unless exactly one window is attached, so index 0 is known to be the overlay.
        assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().size());
        return WindowManagerGlobal.getInstance().getWindowViews().get(0);
    }
}
