/*
 * A LinearLayout that keeps the legacy BbkTitleView-style title API and forwards most calls to a
 * VToolbar, which it creates and inserts as its first child when inflation finishes. Before any
 * button type reaches the toolbar, mapTitleBtnToIcon translates it into a toolbar icon code. The
 * subtitle is cached so that a visibility toggle can hide it and later restore it. Several legacy
 * getters return null or a fixed value instead of a view, and the menu-view getters only pass a
 * code to toolbar.e.
 */
package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;

import widget.MenuItemClickListener;

/**
 * Any code that needs more than this wrapper offers can take the underlying VToolbar from
 * getVToolbar.
 */
@Deprecated
public class VToolBarMergeOSTitleLayout extends LinearLayout implements MenuItemClickListener {
    /**
     * Null until onFinishInflate creates it; every delegating method below dereferences it, so
     * calling any of them before inflation throws NullPointerException.
     */
    public VToolbar toolbar;
    /**
     * The last value passed to setSubtitle, kept so that setSubTitleViewVisible(true) can show it
     * again after it was hidden.
     */
    public CharSequence subtitle;
    /**
     * These alias BbkTitleView's right-icon constants and are used as codes for toolbar.e in
     * getMenuIndex1View and getMenuPopupView.
     */
    public final static int rightIconFirst = BbkTitleView.RIGHT_ICON_FIRST;
    public final static int rightIconSecond = BbkTitleView.RIGHT_ICON_SEC;

    // Maps the legacy BbkTitleView button types to the toolbar's navigation icon codes
    public static int mapTitleBtnToIcon(int titleBtnType) {
        // The four legacy types are tested in order, and TITLE_BTN_NORMAL yields 0; a value that
        // matches none of them is returned unchanged.
        if(titleBtnType == BbkTitleView.TITLE_BTN_BACK) return 3859;
        else if(titleBtnType == BbkTitleView.TITLE_BTN_CREATE) return 3857;
        else if(titleBtnType == BbkTitleView.TITLE_BTN_NEW) return 3874;
        else if(titleBtnType == BbkTitleView.TITLE_BTN_NORMAL) return 0;
        else return titleBtnType;
    }

    public VToolBarMergeOSTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRomVersion() {
        return 0;
    }

    /**
     * Returns a fixed 0, which is the value setHoldingLayoutInterceptEnabled compares with 4081.
     */
    public int getOSTitleType() {
        return 0;
    }

    public void setTitleDividerVisibility(boolean visible) {
        toolbar.setTitleDividerVisibility(visible);
    }

    /**
     * The legacy button type is translated first, so callers can keep passing BbkTitleView
     * constants.
     */
    public void setNavigationIcon(int type){
        toolbar.setNavigationIcon(mapTitleBtnToIcon(type));
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    /**
     * Declared final so a subclass cannot skip creating the toolbar. The toolbar goes in at index
     * 0, full width and wrapped height, ahead of any children inflated from XML. Its own
     * onFinishInflate is called by hand because it is built in code rather than inflated.
     */
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toolbar = new VToolbar(null, null);
        addView(toolbar, 0, para);
        toolbar.onFinishInflate();
    }

    /**
     * Returns null; no legacy title view exists in this layout.
     */
    public BbkTitleView getBbkTitleView() {
        return null;
    }

    public VToolbar getVToolbar() {
        return toolbar;
    }

    @SuppressLint("RestrictedApi")
    public TextView getTitleView() {
        return toolbar.getTitleTextView();
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    /**
     * The value is stored as well as forwarded, so a later visibility toggle can restore it.
     */
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        toolbar.setSubtitle(subtitle);
    }

    @SuppressLint("RestrictedApi")
    public View getRightButton() {
        return toolbar.getRightButton();
    }

    @SuppressLint("RestrictedApi")
    public void setMenuItemClickListener(MenuItemClickListener listener) {
        toolbar.setMenuItemClickListener(listener);
    }

    /**
     * Passes the fixed code 65361 to toolbar.e and returns null, so callers get no view back.
     */
    public View getMenuIndex0View() {
        toolbar.e(65361);
        return null;
    }

    /**
     * Passes rightIconFirst to toolbar.e and returns null.
     */
    public View getMenuIndex1View() {
        toolbar.e(rightIconFirst);
        return null;
    }

    /**
     * Passes rightIconSecond to toolbar.e and returns null.
     */
    public View getMenuPopupView() {
        toolbar.e(rightIconSecond);
        return null;
    }

    @SuppressLint("RestrictedApi")
    public TextView getCenterTitleView() {
        return toolbar.getCenterTitleView();
    }

    @SuppressLint("RestrictedApi")
    public View getLeftButton() {
        return toolbar.getLeftButton();
    }

    public void setLeftButtonText(CharSequence text) {
        toolbar.setLeftButtonText(text);
    }

    /**
     * Passes the fixed code 65521 to toolbar.e and returns null.
     */
    public View getPopupView() {
        toolbar.e(65521);
        return null;
    }

    public void setCenterTitleText(CharSequence text) {
        toolbar.setCenterTitleText(text);
    }

    @SuppressLint("RestrictedApi")
    public View getNavigationView() {
        return toolbar.getNavButtonView();
    }

    /**
     * Passing true shows the subtitle last stored by setSubtitle, or null if none was ever set.
     * Passing false sends null to the toolbar, and the stored value is kept in both cases.
     */
    public void setSubTitleViewVisible(boolean showSubTitle) {
        toolbar.setSubtitle(showSubTitle ? subtitle : null);
    }

    public void setRightButtonText(CharSequence text) {
        toolbar.setRightButtonText(text);
    }

    /**
     * Returns null.
     */
    public HoldingLayout getHoldingLayout() {
        return null;
    }

    /**
     * Reaches getHoldingLayout only when getOSTitleType returns 4081; for any other type the call
     * does nothing.
     */
    public void setHoldingLayoutInterceptEnabled(boolean interceptEnabled) {
        if (getOSTitleType() == 4081) {
            getHoldingLayout().setInterceptEnabled(interceptEnabled);
        }
    }

    public void setEditMode(boolean isRightMode) {
        toolbar.setEditMode(isRightMode);
    }
}
