package com.torviria.widget.toolbar;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/** Posted by VEditLayout.setTalkbackAutoFoucusDefaultView: moves accessibility focus to the edit bar. */
public final class FocusRunnable implements Runnable {
    public final VEditLayout layout;
    public final boolean autoFocus;
    public final int kind;

    public FocusRunnable(VEditLayout layout, boolean autoFocus, int kind) {
        this.layout = layout;
        this.autoFocus = autoFocus;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!autoFocus) {
            return;
        }
        // The bar speaks the title while it is focusable (updateTitleAccessibility), else the title does.
        View target = layout.isFocusable() ? layout : layout.centerTitle;
        target.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }
}
