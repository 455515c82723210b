/*
 * Holds the current display, device and window values and picks a grid tier for a window width.
 * updateGridSystem stores the width, makes sure the shared GridMetrics instance exists, and
 * replaces gridSystem with a new GridSystem chosen by width thresholds in dp.
 */
package app.grid;

import android.text.TextUtils;
import android.view.Display;

import app.responsive.ResponsiveViewUtils;

public final class ResponsiveState {
  public Display display;
  public GridSystem gridSystem;
  public int device, window, windowWidth, densityDpi;

  public void updateGridSystem(int windowWidth) {
    this.windowWidth = windowWidth;
    // Double-checked locking on the volatile instance creates it only once, even under concurrent
    // calls.
    if (GridMetrics.instance == null) {
      synchronized (GridMetrics.class) {
        if (GridMetrics.instance == null) GridMetrics.instance = new GridMetrics();
      }
    }
    GridMetrics blurUtils = GridMetrics.instance;
    // A window value of 256 forces the 4-column tier whatever the width.
    boolean isFold = window == 256;
    blurUtils.getClass();
    GridSystem gridSystem;
    // Thresholds are inclusive: at 3 px per dp, 1080 px exceeds 600 but not 1440, which gives 4
    // columns with margins 24 and 20. Only the 8-column tier depends on device type, using 24/20
    // for foldable devices and 30/24 otherwise.
    gridSystem =
        isFold
            ? new GridSystem(windowWidth, 2, 480, 4, 24, 20)
            : windowWidth <= GridMetrics.dpToPx(200f)
                ? new GridSystem(windowWidth, 1, 200, 2, 8, 8)
                : windowWidth <= GridMetrics.dpToPx(480f)
                    ? new GridSystem(windowWidth, 2, 480, 4, 24, 20)
                    : windowWidth <= GridMetrics.dpToPx(920f)
                        ? new GridSystem(
                            windowWidth,
                            4,
                            920,
                            8,
                            TextUtils.equals("foldable", ResponsiveViewUtils.getDeviceType())
                                ? 24
                                : 30,
                            TextUtils.equals("foldable", ResponsiveViewUtils.getDeviceType())
                                ? 20
                                : 24)
                        : new GridSystem(windowWidth, 8, 1200, 12, 30, 24);
    this.gridSystem = gridSystem;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    // Zero or negative fields and a null gridSystem are left out of the text.
    if (this.window > 0) sb.append(" window = ").append(this.window);
    if (this.device > 0) sb.append(", device = ").append(this.device);
    if (this.windowWidth > 0) sb.append(", windowWidth = ").append(this.windowWidth);
    if (this.gridSystem != null) sb.append(", gridSystem = ").append(this.gridSystem.toString());
    sb.append('}');
    String result = sb.toString();
    sb.setLength(0);
    return result;
  }
}
