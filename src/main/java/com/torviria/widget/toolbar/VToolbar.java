package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.grid.ResponsiveState;
import app.responsive.ResponsiveViewUtils;

import com.torviria.core.utils.GlobalThemeUtils;

import reflect.w_2;

import widget.TitleCallback;

/**
 * Title bar: a navigation button at the start and a centred title. The navigation icon is chosen
 * by the legacy title-button codes (3859 back, 3857 create, 3874 new; any other code shows none).
 * In edit mode (setEditMode) the VEditLayout bar takes their place.
 */
public class VToolbar extends FrameLayout implements TitleCallback {
    public static final int DEFAULT_STYLE_RES = 0;
    /** Edit bar and buttons take the global theme's colours ("vivo" package) when it is on. */
    public final boolean followGlobalTheme;
    /** Edit bar and buttons recolour on a day/night switch. */
    public boolean followNightMode = true;
    /** Whether the bar takes the system theme colours (w_2.applyToolbarColor). */
    public boolean followSystemColor;
    /** -1 follows day/night, 1 forces the night colours, 2 the day colours (w_2.applyToolbarColor). */
    public int materialUIMode = -1;
    private final ImageButton navButton;
    private final TextView titleView;
    private VEditLayout editLayout;
    private int navVisibility = GONE;

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VToolbar);
        followSystemColor = a.getBoolean(R.styleable.VToolbar_followSystemColor, false);
        CharSequence title = a.getText(R.styleable.VToolbar_android_title);
        a.recycle();
        followGlobalTheme = GlobalThemeUtils.isWholeGlobalThemeEnabled(context);
        int height = getResources().getDimensionPixelSize(R.dimen.torviria_vtoolbar_height);
        setMinimumHeight(height);
        navButton = new ImageButton(context);
        navButton.setId(R.id.torviria_vtoolbar_navigation);
        navButton.setBackground(null);
        navButton.setVisibility(GONE);
        addView(navButton, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setId(R.id.torviria_vtoolbar_title);
        titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.torviria_vtoolbar_title_text_size));
        titleView.setTextColor(getResources().getColor(R.color.torviria_vtoolbar_title_text_color_rom13_5, null));
        titleView.setSingleLine();
        titleView.setText(title);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setNavigationViewVisiable(int visibility) {
        navVisibility = visibility;
        navButton.setVisibility(editLayout != null && editLayout.getVisibility() == VISIBLE ? GONE : visibility);
    }

    public void setNavigationIcon(int titleBtnType) {
        int icon = titleBtnType == 3859 ? R.drawable.torviria_vtoolbar_back
                : titleBtnType == 3857 || titleBtnType == 3874 ? R.drawable.torviria_vtoolbar_add : 0;
        navButton.setImageResource(icon);
        navButton.setContentDescription(icon == 0 ? null : getResources().getString(
                titleBtnType == 3859 ? R.string.torviria_vtoolbar_back : R.string.torviria_vtoolbar_create));
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navButton.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCenterTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getNavButtonView() {
        return navButton;
    }

    /** Shows the edit bar (created on first use) in place of the navigation button and title. */
    public void setEditMode(boolean editMode) {
        if (editLayout == null) {
            editLayout = new VEditLayout(getContext(), null, this);
            addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, getMinimumHeight()));
        }
        editLayout.setVisibility(editMode ? VISIBLE : GONE);
        titleView.setVisibility(editMode ? GONE : VISIBLE);
        navButton.setVisibility(editMode ? GONE : navVisibility);
    }

    public VEditLayout getEditLayout() {
        return editLayout;
    }

    /** Font scale level of an edit bar item: 2 the centre title, 3 the left button, 4 the right one. */
    public void setFontScaleLevel(int item, int level) {
        if (editLayout == null) {
            return;
        }
        if (item == 2) {
            editLayout.setFontScaleLevel_CenterTitle(level);
        } else if (item == 3) {
            editLayout.setFontScaleLevel_LeftButton(level);
        } else if (item == 4) {
            editLayout.setFontScaleLevel_RightButton(level);
        }
    }

    public float getRomVersion() {
        return w_2.getMergedRomVersion(getContext());
    }

    public int getMaterialUIMode() {
        return materialUIMode;
    }

    public ResponsiveState getResponsiveState() {
        return ResponsiveViewUtils.getResponsiveState(getContext());
    }

    public TitleCallback getTitleCallBack() {
        return this;
    }

    @Override
    public void onTitleTextChanged() {
        requestLayout();
    }

    @Override
    public void onTitleColorChanged() {
        invalidate();
    }

    @Override
    public void onTitleAlphaChanged() {
        invalidate();
    }
}
