/*
 * Inflates the widget layout into a bare activity with one scan-target package installed. Tapping
 * that package's scan button launches its shortcut action. A quick second tap is dropped, and the
 * button for the uninstalled app only shows a toast. Theme colours set on ThemeIconManager tint
 * the background until all-zero colours clear the tint.
 */
package com.vivo.healthcode.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.CommonUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetRootTest {
    @Test
    public void scanButtonsLaunchTheInstalledAppOrSayItIsMissingAndThemeColoursTint() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only this package is added to the shadow package manager, so the other scan button's app
        // stays absent and takes the toast branch below.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(wechat);
        WidgetRoot root = (WidgetRoot) LayoutInflater.from(host).inflate(R.layout.widget_healthcode, null);
        host.setContentView(root);
        assertTrue(root.getWidgetDeepShortcutsData().contains("com.vivo.healthcode.action.about"));

        // Resetting the shared last-click time makes the next tap count as a first tap, whatever
        // earlier taps left in it.
        CommonUtils.lastClickTime = 0;
        root.findViewById(R.id.wechat_container).performClick();
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals("com.tencent.mm.action.BIZSHORTCUT", scan.getAction());
        assertEquals("com.tencent.mm", scan.getPackage());
        // a second tap within 500 ms is dropped
        root.findViewById(R.id.wechat_scan_border).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());

        CommonUtils.lastClickTime = 0;
        root.findViewById(R.id.alipay_scan_border).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("Alipay is not installed", ShadowToast.getTextOfLatestToast());

        ThemeIconManager.getInstance().setIconColors(1, 0xFF2E7D32, 0xFF1565C0, 0xFFFFF8E1);
        // The colour change reaches the view through the main looper, so the looper is idled
        // before the tint is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFF8E1, ((ImageView) root.findViewById(R.id.background)).getImageTintList().getDefaultColor());
        // With all colours zero the tint is removed, leaving a null tint list.
        ThemeIconManager.getInstance().setIconColors(0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) root.findViewById(R.id.background)).getImageTintList());
    }
}
