/*
 * A RelativeLayout that takes part in the responsive grid by delegating each GridContainer method
 * to a GridIndentHost it creates for itself. All grid values, such as indent type, offset, fold
 * page margin, split-screen flags and card style, are kept in that host. After RelativeLayout
 * processes a configuration change, the host's updateGrid is called.
 */
package com.torviria.widget.responsive;

import app.grid.GridContainer;
import app.grid.GridIndentHost;
import app.grid.GridIndentListener;
import app.grid.GridStateHost;
import app.grid.ResponsiveState;
import app.grid.ResponsiveStateHolder;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VGridRelativeLayout extends RelativeLayout implements GridContainer {

	/**
	 * The single grid host for this view, created in the constructor and never reassigned.
	 */
	private final GridIndentHost gridContainer;

	public VGridRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridContainer = new GridIndentHost(this);
	}

	/**
	 * The getters and setters reach the host through this method, whereas onConfigurationChanged
	 * uses the field. An override here would redirect only the delegated calls, not the grid
	 * update.
	 */
	@Override
	public GridStateHost getGridContainer() {
		return gridContainer;
	}
	@Override
	public ResponsiveStateHolder getBaseStateManager() {
		return getGridContainer().getBaseStateManager();
	}
	@Override
	public int getCustomDefaultIndent() {
		return getGridContainer().getCustomDefaultIndent();
	}
	@Override
	public int getFoldPageMargin() {
		return getGridContainer().getFoldPageMargin();
	}
	@Override
	public int getGridIndent() {
		return getGridContainer().getGridIndent();
	}
	@Override
	public int getIndentType() {
		return getGridContainer().getIndentType();
	}
	@Override
	public int getOffset() {
		return getGridContainer().getOffset();
	}
	@Override
	public ResponsiveState getResponsiveState() {
		return getGridContainer().getResponsiveState();
	}
	/**
	 * Final so the grid is refreshed on every configuration change, with super handling the change
	 * before updateGrid.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gridContainer.updateGrid();
	}
	@Override
	public void setCardStyle(boolean cardStyle) {
		getGridContainer().setCardStyle(cardStyle);
	}
	@Override
	public void setCustomDefaultIndent(int indent) {
		getGridContainer().setCustomDefaultIndent(indent);
	}
	@Override
	public void setCustomResponsiveState(ResponsiveState state) {
		getGridContainer().setCustomResponsiveState(state);
	}
	@Override
	public void setFoldPageMargin(int margin) {
		getGridContainer().setFoldPageMargin(margin);
	}
	@Override
	public void setGridIndent(boolean enabled) {
		getGridContainer().setGridIndent(enabled);
	}
	@Override
	public void setGridIndentListener(GridIndentListener listener) {
		getGridContainer().setGridIndentListener(listener);
	}
	@Override
	public void setIndentType(int indentType) {
		getGridContainer().setIndentType(indentType);
	}
	@Override
	public void setLeftSplitScreen(boolean leftScreen) {
		getGridContainer().setLeftSplitScreen(leftScreen);
	}
	@Override
	public void setOffset(int offset) {
		getGridContainer().setOffset(offset);
	}
	@Override
	public void setSplitScreen(boolean splitScreen) {
		getGridContainer().setSplitScreen(splitScreen);
	}
}
