/*
 * Contract for a widget to supply its deep-shortcut data as one string.
 */
package com.evmerel.widget.common;

public interface DeepShortcutsProvider {
    String getWidgetDeepShortcutsData();
}
