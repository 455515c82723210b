/*
 * Drives RequestPermissionLikeDialog with the main looper idled after opening and after each
 * button press, and checks which dialog shows and whether ConfigManager starts. Each test starts
 * from Start.freshProcess, then installs the com.tencent.mm package and grants location, sets the
 * privacy and location flags in AppHelper, or turns the mini screen on as its case needs. Cases
 * are: nothing installed, the first and then the second privacy dialog, a mini-screen conflict
 * before or after agreeing, and the location reminder schedule that requests permission code 9999.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import com.vivo.healthcode.activity.RequestPermissionLikeDialog;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.minscreen_sdk.core.MinScreenManager;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission gate: install check, privacy dialogs in order, mini-screen conflict, location schedule. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Each test starts from a reset process so stored flags and singletons from another test
        // do not carry over.
        Start.freshProcess();
    }

    private static RequestPermissionLikeDialog open() {
        // Opened with source "healthcode" and lock false, then the looper is idled so whatever the
        // gate shows at start is already on screen.
        RequestPermissionLikeDialog gate = Robolectric.buildActivity(RequestPermissionLikeDialog.class,
                new Intent().putExtra("source", "healthcode").putExtra("lock", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void settle() {
        // One second of idle lets work posted with a delay after a button press run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void noAppInstalledGivesTheInstallHintAndNoDialog() {
        // Without the package installed the gate finishes at once, shows no dialog, and the
        // installation hint text appears in exactly one window.
        assertTrue(open().isFinishing());
        assertNull(ShadowAlertDialog.getLatestDialog());
        ArrayList<View> hint = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            window.findViewsWithText(hint, Start.app().getString(R.string.installation_instructions), View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, hint.size());
    }

    private static void installWeChatWithLocation() {
        // The gate's other tests need this package installed and both location permissions
        // granted.
        shadowOf(Start.app().getPackageManager()).installPackage(Start.packageInfo("com.tencent.mm"));
        shadowOf(Start.app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    @Test
    public void firstPrivacyThenSecondThenTheWindow() {
        installWeChatWithLocation();
        RequestPermissionLikeDialog gate = open();
        // The first privacy dialog shows the hint but not the subhint; declining it finishes the
        // gate and leaves ConfigManager stopped.
        assertNotNull(dialog().findViewById(R.id.user_privacy_hint));
        assertNull(dialog().findViewById(R.id.user_privacy_subhint));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(gate.isFinishing());
        assertFalse(ConfigManager.getInstance().isRunning());

        // With the first privacy agreed, the next open shows the second dialog; accepting it
        // clears the second-privacy flag and starts ConfigManager.
        AppHelper.setPrivacyAgreed(true);
        gate = open();
        assertNotNull(dialog().findViewById(R.id.user_privacy_subhint));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(AppHelper.isSecondPrivacyNeeded());
        assertTrue(ConfigManager.getInstance().isRunning());
    }

    private static void miniScreenOn() {
        // The mini screen counts as present when its host package resolves a MAIN intent and the
        // KEY_ENABLED setting is 1.
        ResolveInfo host = new ResolveInfo();
        host.activityInfo = new android.content.pm.ActivityInfo();
        host.activityInfo.packageName = MinScreenManager.getInstance().host;
        host.activityInfo.name = "MiniScreen";
        host.nonLocalizedLabel = "Mini screen";
        shadowOf(Start.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).setPackage(MinScreenManager.getInstance().host), host);
        Settings.System.putInt(Start.app().getContentResolver(), MinScreenManager.KEY_ENABLED, 1);
    }

    @Test
    public void miniScreenOnAsksToCloseItFirst() {
        installWeChatWithLocation();
        AppHelper.setPrivacyAgreed(true);
        AppHelper.setLocationAgreed(true);
        miniScreenOn();
        // With privacy and location already agreed, the conflict dialog is the first thing shown,
        // and ConfigManager starts only after its positive button.
        RequestPermissionLikeDialog gate = open();
        assertTrue(dialog().isShowing());
        assertFalse(ConfigManager.getInstance().isRunning());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(ConfigManager.getInstance().isRunning());
    }

    @Test
    public void agreeingWithMiniScreenOnLeavesTheConflictDialogOpen() {
        installWeChatWithLocation();
        miniScreenOn();
        RequestPermissionLikeDialog gate = open();
        // Agreeing to privacy while the mini screen is on leads to the conflict dialog, which
        // stays open with the gate not finishing.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNotNull(dialog().findViewById(R.id.tv_conflict_title));
        assertTrue(dialog().isShowing());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void locationIsAskedWithCode9999OnTheReminderSchedule() {
        RequestPermissionLikeDialog gate = open();
        // Count 2 with the last reminder 1 hour ago requests nothing; moving the last time to 25
        // hours ago requests code 9999 and raises the count to 3.
        AppHelper.setScheduleCount(2);
        AppHelper.setScheduleTime(System.currentTimeMillis() - Duration.ofHours(1).toMillis());
        gate.scheduleDialog();
        settle();
        assertNull(shadowOf(gate).getLastRequestedPermission());

        AppHelper.setScheduleTime(System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        gate.scheduleDialog();
        settle();
        assertEquals(9999, shadowOf(gate).getLastRequestedPermission().requestCode);
        assertEquals(3, AppHelper.getScheduleCount());

        // The first denial leaves the schedule open; a second denial marks it completed.
        gate.onRequestPermissionsResult(9999, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {-1});
        assertFalse(AppHelper.isScheduleCompleted());
        gate.onRequestPermissionsResult(9999, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {-1});
        assertTrue(AppHelper.isScheduleCompleted());
    }
}
