/*
 * Extends HoldingLayout only to log an info message after inflation finishes and each time a child
 * view is added, calling the superclass first in both cases.
 */
package com.torviria.widget.toolbar;

import android.view.View;

import com.torviria.core.utils.LogUtils;

import com.vivo.common.animation.HoldingLayout;

@Deprecated
public class VHoldingLayout extends HoldingLayout {
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.info("VHoldingLayout", "onFinishInflate: ");
    }

    @Override
    public final void onViewAdded(View view) {
        super.onViewAdded(view);
        LogUtils.info("VHoldingLayout", "onViewAdded: child = " + view);
    }
}
