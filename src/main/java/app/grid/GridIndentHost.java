/*
 * Keeps a view's start and end padding in step with the responsive grid. Setters that change an
 * input of the indent (the grid-indent flag, offset, card style, custom default indent, custom
 * state) store it and call updateGrid. updateGrid copies the context's current device and window
 * into the holder, rebuilds its grid for the window width, and applies getGridIndent as equal
 * start and end padding, keeping top and bottom. The remaining setters only store their value.
 */
package app.grid;

import android.view.View;

import app.responsive.ResponsiveViewUtils;

/**
 * The grid state of a VGrid* layout (its getGridContainer()). With the grid indent on, the view's
 * start and end padding is the grid's margin (card margin in card style) plus the offset;
 * otherwise the custom default indent. updateGrid re-reads the responsive state and re-applies it.
 */
public final class GridIndentHost implements GridStateHost {
    public final View view;
    public final ResponsiveStateHolder stateHolder = new ResponsiveStateHolder();
    public int offset, indentType, foldPageMargin, customDefaultIndent;
    public boolean gridIndent, splitScreen, leftSplitScreen, cardStyle;
    public GridIndentListener gridIndentListener;

    public GridIndentHost(View view) {
        this.view = view;
    }

    public void updateGrid() {
        ResponsiveState state = ResponsiveViewUtils.getResponsiveState(view.getContext());
        // With no current state the holder keeps its earlier values, but the padding is still
        // re-applied below.
        if (state != null) {
            stateHolder.responsiveState.device = state.device;
            stateHolder.responsiveState.window = state.window;
            stateHolder.responsiveState.updateGridSystem(state.windowWidth);
        }
        // Read through getResponsiveState, so while a custom state is set the values copied above
        // do not affect the padding.
        int indent = getGridIndent();
        view.setPaddingRelative(indent, view.getPaddingTop(), indent, view.getPaddingBottom());
    }

    @Override
    public int getGridIndent() {
        GridSystem grid = getResponsiveState().gridSystem;
        // The custom default indent is used as given, both when the indent is off and when the
        // state has no grid yet.
        if (!gridIndent || grid == null) {
            return customDefaultIndent;
        }
        // The offset is added after dpToPx, so it is not converted: 16 dp margins with offset 4
        // give dpToPx(16) + 4.
        return GridMetrics.dpToPx(cardStyle ? grid.cardMargins : grid.margins) + offset;
    }

    @Override
    public void setGridIndent(boolean enabled) {
        gridIndent = enabled;
        updateGrid();
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
        updateGrid();
    }

    @Override
    public void setCardStyle(boolean cardStyle) {
        this.cardStyle = cardStyle;
        updateGrid();
    }

    @Override
    public int getCustomDefaultIndent() {
        return customDefaultIndent;
    }

    @Override
    public void setCustomDefaultIndent(int margin) {
        customDefaultIndent = margin;
        updateGrid();
    }

    @Override
    public int getIndentType() {
        return indentType;
    }

    @Override
    public void setIndentType(int indentType) {
        // No updateGrid here, so nothing is re-laid out until another call triggers it.
        this.indentType = indentType;
    }

    @Override
    public int getFoldPageMargin() {
        return foldPageMargin;
    }

    @Override
    public void setFoldPageMargin(int margin) {
        foldPageMargin = margin;
    }

    @Override
    public void setSplitScreen(boolean split) {
        splitScreen = split;
    }

    @Override
    public void setLeftSplitScreen(boolean leftScreen) {
        leftSplitScreen = leftScreen;
    }

    @Override
    public void setGridIndentListener(GridIndentListener listener) {
        gridIndentListener = listener;
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return stateHolder.customResponsiveState != null ? stateHolder.customResponsiveState : stateHolder.responsiveState;
    }

    @Override
    public ResponsiveStateHolder getBaseStateManager() {
        return stateHolder;
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState state) {
        // Passing null falls back to the held state.
        stateHolder.customResponsiveState = state;
        updateGrid();
    }
}
