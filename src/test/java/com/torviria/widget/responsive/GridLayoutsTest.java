/*
 * Checks that each of the four grid containers turns its indent settings into padding in the same
 * way: a custom default indent becomes the start padding, grid indent sets the end padding to the
 * grid system's margins in pixels, and card style plus an offset sets the start padding to the
 * card margins in pixels plus that offset.
 */
package com.torviria.widget.responsive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.grid.GridContainer;
import app.grid.GridMetrics;
import app.grid.GridSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridLayoutsTest {
    @Test
    public void gridIndentPadsToTheGridMargins() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        for (ViewGroup view : new ViewGroup[] {new VGridFrameLayout(host, attrs), new VGridLinearLayout(host, attrs),
                new VGridRelativeLayout(host, attrs), new VGridConstraintLayout(host, attrs)}) {
            GridContainer grid = (GridContainer) view;
            grid.setCustomDefaultIndent(7);
            assertEquals(7, view.getPaddingStart());
            grid.setGridIndent(true);
            GridSystem system = grid.getResponsiveState().gridSystem;
            assertEquals(GridMetrics.dpToPx(system.margins), view.getPaddingEnd());
            grid.setCardStyle(true);
            grid.setOffset(3);
            // With card style on, the start padding is the card margins converted to pixels plus
            // the offset, e.g. cardMargins px + 3.
            assertEquals(GridMetrics.dpToPx(system.cardMargins) + 3, view.getPaddingStart());
        }
    }
}
