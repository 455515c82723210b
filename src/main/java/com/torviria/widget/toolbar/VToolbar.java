package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Title bar: a navigation button at the start and a centred title. The navigation icon is chosen
 * by the legacy title-button codes (3859 back, 3857 create, 3874 new; any other code shows none).
 */
public class VToolbar extends FrameLayout {
    /** Whether the bar takes the system theme colours (w_2.applyToolbarColor). */
    public boolean followSystemColor;
    /** -1 follows day/night, 1 forces the night colours, 2 the day colours (w_2.applyToolbarColor). */
    public int materialUIMode = -1;
    private final ImageButton navButton;
    private final TextView titleView;

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VToolbar);
        followSystemColor = a.getBoolean(R.styleable.VToolbar_followSystemColor, false);
        CharSequence title = a.getText(R.styleable.VToolbar_android_title);
        a.recycle();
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
        navButton.setVisibility(visibility);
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
}
