/*
 * Bundles a base ResponsiveState created with the holder, a toolbar and an optional custom state.
 */
package app.grid;

import com.torviria.widget.toolbar.VToolbar;

public final class ResponsiveStateHolder {
  public final ResponsiveState responsiveState = new ResponsiveState();
  public VToolbar toolbar;
  public ResponsiveState customResponsiveState;
}
