/*
 * A grid state host that can also return another GridStateHost.
 */
package app.grid;

public interface GridContainer extends GridStateHost {
  GridStateHost getGridContainer();
}
