/*
 * Lays out a VBlurLinearLayout and a VBlurRelativeLayout inside a plain page in an environment
 * without system blur, then checks child positions, the material alpha tags placed on children and
 * which child tints remain. The linear layout stacks two children of 40 and 60 pixels; the
 * relative layout holds one child with plain params and one whose params, built from an attribute
 * set, carry the os50 blur-effect attribute.
 */
package com.torviria.core.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torviria.core.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurLayoutsTest {
    @Test
    public void blurLayoutsLayOutAndTagTheirChildrenWhenTheSystemHasNoBlur() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);

        // Two children 40 and 60 pixels tall stack vertically, so the second starts at 40 and the
        // layout is 40 + 60 = 100 tall.
        VBlurLinearLayout linear = new VBlurLinearLayout(activity, null);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setDividerBottom(true);
        TextView first = new TextView(activity);
        linear.addView(first, new LinearLayout.LayoutParams(200, 40));
        linear.addView(new TextView(activity), new LinearLayout.LayoutParams(200, 60));
        page.addView(linear);

        VBlurRelativeLayout relative = new VBlurRelativeLayout(activity, null);
        View tinted = new View(activity);
        tinted.setBackgroundTintList(ColorStateList.valueOf(0xFF00FF00));
        // Params made by the layout from attributes, including layout_os50_blur_effect set to 1,
        // in contrast to the plain params given to the tinted child.
        RelativeLayout.LayoutParams keep = relative.generateLayoutParams(
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "100px")
                        .addAttribute(android.R.attr.layout_height, "30px")
                        .addAttribute(R.attr.layout_os50_blur_effect, "1").build());
        View kept = new View(activity);
        kept.setBackgroundTintList(ColorStateList.valueOf(0xFF0000FF));
        relative.addView(tinted, new RelativeLayout.LayoutParams(100, 30));
        relative.addView(kept, keep);
        page.addView(relative);
        activity.setContentView(page);
        // Width is fixed at 480 and height capped at 800, and the page is then laid out at its
        // measured height so children get real positions.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, 480, page.getMeasuredHeight());

        assertEquals(40, linear.getChildAt(1).getTop());
        assertEquals(100, linear.getHeight());
        assertEquals(1.0F, first.getTag(R.id.tag_child_view_material_blur_alpha));
        // no system blur here: the result is false, so the layout keeps no material and resets child tints
        assertFalse(relative.getBlurResult());
        // Of the two tinted children, only the one whose params carry the blur-effect attribute
        // keeps its tint, and it gets the 1.0 alpha tag too.
        assertNull(tinted.getBackgroundTintList());
        assertNotNull(kept.getBackgroundTintList());
        assertEquals(1.0F, kept.getTag(R.id.tag_child_view_material_blur_alpha));
    }
}
