package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * What a view at the root of a launcher-hosted widget answers: the host forwards the launcher's
 * state, colour and id changes to it, and asks it for its deep shortcuts.
 */
public interface IVivoWidgetBase {
    String getWidgetDeepShortcutsData();

    void onWidgetColorChange(String colorJson, Bundle bundle);

    void onWidgetStateChange(int state, Bundle bundle);

    void updateWidgetId(int widgetId);
}
