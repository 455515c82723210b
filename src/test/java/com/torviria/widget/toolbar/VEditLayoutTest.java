/*
 * Tests the edit bar a VToolbar shows in edit mode, taken from a started AboutActivity: its title,
 * its side buttons and their click, the animated swap between a button's text and image, and
 * whether a system theme colour reaches a button. The theme test overrides the ROM version
 * property and the theme icon colours, and puts the version fields and colours back at the end so
 * later tests start from the stock state.
 */
package com.torviria.widget.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.healthcode.activity.AboutActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import reflect.w_2;

@RunWith(RobolectricTestRunner.class)
public class VEditLayoutTest {
    private VEditLayout editBar() {
        // Each call starts a new AboutActivity, switches its toolbar into edit mode and returns
        // that toolbar's edit layout.
        VToolbar toolbar = Robolectric.buildActivity(AboutActivity.class).setup().get().toolbar;
        toolbar.setEditMode(true);
        return toolbar.getEditLayout();
    }

    @Test
    public void editModeShowsTitleAndButtonsAtTheEdges() {
        VEditLayout bar = editBar();
        bar.setCenterTitleText("Photos");
        bar.setLeftButtonText("Cancel");
        bar.setRightButtonText("Done");
        boolean[] tapped = {false};
        bar.setRightButtonClickListener(v -> tapped[0] = true);
        // Posted work runs before the click and before button positions are read.
        ShadowLooper.idleMainLooper();
        bar.getRightButton().performClick();
        assertTrue(tapped[0]);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The left button starts at the bar's left edge and the right button ends exactly at the
        // bar's width.
        assertEquals(0, bar.getLeftButton().getLeft());
        assertEquals(bar.getWidth(), bar.getRightButton().getRight());
        assertEquals("Photos", bar.getCenterTitle().getText().toString());
        assertEquals(Typeface.DEFAULT_BOLD, bar.getCenterTitle().getTypeface()); // text weight 75 on a stock phone
        // A blank button text hides the button.
        bar.setLeftButtonText(" ");
        assertEquals(View.GONE, bar.getLeftButton().getVisibility());
    }

    @Test
    public void transitionSwapsTextAndImage() {
        VEditLayoutButton right = (VEditLayoutButton) editBar().getRightButton();
        right.setText("Done");
        ColorDrawable image = new ColorDrawable(0xFF1565C0);
        // After the 600 ms idle the animated swap has finished: the text is empty and the image is
        // the drawable given.
        right.setImageDrawableByAnim(image);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("", right.getText().toString());
        assertEquals(image, right.getImageDrawable());
        // The reverse swap puts the text back and removes the image.
        right.setTextByAnim("Save");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Save", right.getText().toString());
        assertNull(right.getImageDrawable());
    }

    @Test
    public void themeColourReachesOnlyAToolbarThatFollowsIt() {
        VEditLayout bar = editBar();
        ShadowSystemProperties.override("ro.vivo.rom.version", "13.5"); // a ROM with theme colours
        // The ROM version fields are set to -1 before the property is read, and again at the end,
        // so the override applies here and does not carry into other tests.
        w_2.sRomVersion = w_2.sMergedRomVersion = -1f;
        // The third argument, 0xFF2E7D32, is the colour the button checks below compare against.
        ThemeIconManager.getInstance().setSystemColors(1, new int[15], 0xFF2E7D32, 0xFF1565C0);
        bar.setLeftButtonViewUIMode(2);
        // While the toolbar does not follow the system colour, UI mode 2 leaves the left button
        // without the theme colour.
        assertNotEquals(0xFF2E7D32, bar.getLeftButton().getCurrentTextColor());
        bar.toolbar.followSystemColor = true;
        bar.setRightButtonViewUIMode(2);
        // With followSystemColor set, the same mode gives the right button the theme colour.
        assertEquals(0xFF2E7D32, bar.getRightButton().getCurrentTextColor());
        ThemeIconManager.getInstance().setSystemColors(0, null, -1, -1); // the default theme again
        w_2.sRomVersion = w_2.sMergedRomVersion = -1f;
    }
}
