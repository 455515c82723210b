package com.vivo.healthcode.view;

import com.vivo.framework.themeicon.ThemeIconManager;

import java.lang.ref.WeakReference;

/** Redraws a WidgetRoot when the theme's icon colours change; holds the view weakly. */
public class CustomIconColorListener implements ThemeIconManager.IconColorChangeListener {
    private final WeakReference<WidgetRoot> rootRef;

    public CustomIconColorListener(WidgetRoot root) {
        rootRef = new WeakReference<>(root);
    }

    @Override
    public void onIconColorChange() {
        WidgetRoot root = rootRef.get();
        if (root != null) {
            root.post(root::updateView);
        }
    }
}
