/*
 * Checks that the about shortcut action resolves to AboutActivity, and that the launched screen
 * shows its title, back button and version. It also checks that tapping the link starts a view
 * intent and that tapping back finishes the screen.
 */
package com.vivo.healthcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void shortcutOpensAboutWithToolbarVersionAndWorkingBackAndLink() {
        // setPackage limits resolution to this app's own components, so the resolved activity can
        // only be one of them.
        Intent shortcut = new Intent("com.vivo.healthcode.action.about").setPackage("com.vivo.healthcode");
        // the deep shortcut's action resolves to the exported About screen
        assertEquals(AboutActivity.class.getName(), ApplicationProvider.getApplicationContext()
                .getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        // setup() runs create, start and resume, so the toolbar and texts exist before they are
        // read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shortcut).setup().get();
        assertEquals("About", about.toolbar.getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, about.toolbar.getNavButtonView().getVisibility());
        assertTrue(about.versionText.getText().toString().endsWith("V1.0.0.0"));

        about.linkText.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.toolbar.getNavButtonView().performClick();
        assertTrue(about.isFinishing());
    }
}
