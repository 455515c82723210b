package app.grid;

/** Told of a grid host's indent changes (GridStateHost.setGridIndentListener). */
public interface GridIndentListener {
}
