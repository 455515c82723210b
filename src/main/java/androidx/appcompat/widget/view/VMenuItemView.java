/*
 * A button used as a toolbar menu item that tracks whether it is attached to a window and visible,
 * and picks its text color from the system theme according to a menu view mode. Attach, detach and
 * visibility callbacks update either the attachment flag or the last visibility value, then call
 * updateVisibilityState, which combines both into attachedAndVisible. The theme callbacks from
 * VThemeIconUtils$ISystemColorRom14 take one color from an array or from ThemeIconUtils and, when
 * it is nonzero, pass it to setTextColorByFollowSystemColor, whose outcome depends on
 * curMenuViewMode.
 */
package androidx.appcompat.widget.view;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ThemeIconUtils;
import com.torviria.core.utils.ViewTouchUtils;
import com.torviria.widget.toolbar.VToolbar;

import menu.MenuItemData;

import reflect.w_2;

import ui.toolbar.ToolbarInsetDrawable;

public class VMenuItemView extends Button implements VThemeIconUtils$ISystemColorRom14 {
    /**
     * True only while attachedToWindow is set and windowVisibility equals View.VISIBLE (0); it is
     * written only by updateVisibilityState, under the instance lock.
     */
    public boolean attachedAndVisible;
    public boolean attachedToWindow;
    /**
     * Mode set through setCurMenuViewUIMode; it starts at 0 and selects the color path in
     * setTextColorByFollowSystemColor and the theme callbacks.
     */
    public int curMenuViewMode;
    /**
     * Built the first time setCurMenuViewUIMode changes the mode, from
     * ThemeIconUtils.getThemeColor, and kept for later calls.
     */
    public ColorStateList textColors;
    /**
     * Last visibility value reported, compared with 0 (View.VISIBLE); its default of 0 counts as
     * visible until a report arrives.
     */
    public int windowVisibility;

    protected VMenuItemView() {
        super(null);
    }

    public int getCurMenuViewMode() {
        return this.curMenuViewMode;
    }

    private VToolbar getVToolBar() {
        throw null;
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        throw null;
    }

    public void setMenuCustomIconSize(int size) {
        // The value from Math.min is not stored, so the size reaches no field and the method's
        // only effect is setIcon(null).
        Math.min(size, 0);
        setIcon((Drawable) null);
    }

    public void setIcon(Drawable drawable) {
        throw null;
    }

    public Drawable getIcon() {
        return null;
    }

    public MenuItemData getItemData() {
        return null;
    }

    @Override // android.view.View
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // windowVisibility holds whichever visibility was reported last: the window's, this view's
        // own, or an ancestor's. A later report overwrites an earlier one, except that an
        // ancestor's report does not replace this view's own non-visible state.
        this.windowVisibility = visibility;
        updateVisibilityState();
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The view's own visibility replaces the stored value, so a hidden view counts as not
        // visible even while it is attached.
        this.windowVisibility = visibility;
        updateVisibilityState();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes attachedAndVisible false whatever windowVisibility holds.
        this.attachedToWindow = false;
        updateVisibilityState();
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once attached, a view whose stored visibility is already 0 becomes attachedAndVisible
        // right away.
        this.attachedToWindow = true;
        updateVisibilityState();
    }

    @Override // android.view.View
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // No field changes here and isVisible is not stored, so the recomputation uses only the
        // current attachedToWindow and windowVisibility.
        updateVisibilityState();
    }

    @Override // android.view.View
    public final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // Example: if this view is GONE (8) and an ancestor reports VISIBLE (0), 8 is stored; if
        // this view is VISIBLE and an ancestor reports INVISIBLE (4), 4 is stored.
        this.windowVisibility = getVisibility() != View.VISIBLE ? getVisibility() : visibility;
        updateVisibilityState();
    }

    // Recomputes whether the view is attached to a window and visible.
    public final void updateVisibilityState() {
        // The new value is computed outside the lock; only the write is guarded, and it happens
        // only when the value differs.
        boolean visible = this.attachedToWindow && this.windowVisibility == 0;
        synchronized (this) {
            if (this.attachedAndVisible != visible) {
                this.attachedAndVisible = visible;
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        throw null;
    }

    private void setMenuIconSystemColor(ColorStateList colorStateList) {
    }

    public void setCustomMenuTextColorFolllowSystemColor(boolean follow) {
        // Toolbar colors are reapplied through w_2.applyToolbarColor; the follow argument is not
        // read.
        w_2.applyToolbarColor(null, getVToolBar(), this);
    }

    public void setCurMenuViewUIMode(int mode) {
        // Setting the same mode again returns before the color list or background is touched.
        if (this.curMenuViewMode == mode) {
            return;
        }
        // The mode is stored before any other step, so a later call with this same value returns
        // early.
        this.curMenuViewMode = mode;
        if (this.textColors == null) {
            this.textColors = ViewTouchUtils.createColorStateList(ThemeIconUtils.getThemeColor(null));
        }
        int currentMode = this.curMenuViewMode;
        if (currentMode == 2) {
            throw null;
        }
        if (currentMode == 3) {
            throw null;
        }
        PathInterpolator interpolator = ViewTouchUtils.PATH_INTERPOLATOR;
        // For the modes that reach this point, including 0 and 1, the background is cleared and
        // toolbar colors are applied again.
        setBackground(null);
        w_2.applyToolbarColor(null, getVToolBar(), this);
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public final void setMyDynamicColorNightMode() {
        int mode = this.curMenuViewMode;
        if (mode == 1) {
            throw null;
        }
        if (mode == 2) {
            throw null;
        }
        if (mode == 3) {
            throw null;
        }
        throw null;
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public final void setMyDynamicColor() {
        boolean initialized = ThemeIconUtils.initialized;
        // The built text is "neutral_N10  = 0;primary_N40  = 0;" because each value is
        // Integer.toHexString(0); it is only logged at error level, and no color reaches the view.
        StringBuilder sb = new StringBuilder();
        initialized = ThemeIconUtils.initialized;
        sb.append("neutral_N10");
        sb.append(" ");
        sb.append(" = ");
        sb.append(Integer.toHexString(0)).append(";");
        initialized = ThemeIconUtils.initialized;
        sb.append("primary_N40");
        sb.append(" ");
        sb.append(" = ");
        sb.append(Integer.toHexString(0)).append(";");
        initialized = ThemeIconUtils.initialized;
        LogUtils.error("VMenuItemView", "setMyDynamicColor: sb = " + ((Object) sb));
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public final void setViewDefaultColor() {
        int mode = this.curMenuViewMode;
        if (mode == 1) {
            throw null;
        }
        if (mode == 2) {
            throw null;
        }
        if (mode == 3) {
            throw null;
        }
        throw null;
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public void setSystemColorByDayModeRom14(int[] colors) {
        // The day-mode array is read at index 2; a result of 0 leaves the text color unchanged.
        int color = w_2.safeIntAt(colors, 2);
        if (color != 0) {
            setTextColorByFollowSystemColor(ViewTouchUtils.createColorStateList(color));
        }
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public void setSystemColorNightModeRom14(int[] colors) {
        // The night-mode array is read at index 1 instead, and a 0 again skips the update.
        int color = w_2.safeIntAt(colors, 1);
        if (color != 0) {
            setTextColorByFollowSystemColor(ViewTouchUtils.createColorStateList(color));
        }
    }

    @Override // com.torviria.core.utils.VThemeIconUtils$ISystemColorRom14
    public void setSystemColorRom13AndLess(float value) {
        ThemeIconUtils.init();
        int color = ThemeIconUtils.systemPrimaryColor;
        // Both -1 and 0 from systemPrimaryColor count as no color and leave the current text
        // color.
        if (color == -1 || color == 0) {
            return;
        }
        setTextColorByFollowSystemColor(ViewTouchUtils.createColorStateList(color));
    }

    public void setTextColorByFollowSystemColor(ColorStateList colorStateList) {
        int mode = this.curMenuViewMode;
        if (mode == 1) {
            throw null;
        }
        // Only mode 2 keeps the given list; any mode other than 1, 2 or 3 replaces it with null
        // before ViewTouchUtils.setTextColorIfChanged.
        if (mode != 2) {
            if (mode == 3) {
                throw null;
            }
            colorStateList = null;
        }
        ViewTouchUtils.setTextColorIfChanged(this, colorStateList);
        int noType = ToolbarInsetDrawable.NO_TYPE;
    }
}
