/*
 * Builds the edit-mode bar of a VToolbar: a ViewGroup holding a centered title TextView between a
 * left and a right VEditLayoutButton, all created and added in the constructor. The constructor
 * reads style, sizes and flags from resources and starts the layout GONE. It must resolve
 * titleTextColorResId through applyTitleStyle before the title's first color is read. onLayout
 * measures and places the three children itself, swapping the buttons in right-to-left layouts.
 * Most setters forward to one child, title changes notify the toolbar's TitleCallback, and the
 * ThemeIconUtils.ISystemColorRom14 hooks re-resolve titleTextColorResId into the title color.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.responsive.ResponsiveViewUtils;

import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.TextWeightUtils;
import com.torviria.core.utils.ThemeIconUtils;
import com.torviria.core.utils.ViewTagUtils;

import reflect.w_2;

import widget.TitleCallback;

import java.util.regex.Pattern;

public class VEditLayout extends ViewGroup implements ThemeIconUtils.ISystemColorRom14 {

    public static final int DEFAULT_STYLE_ATTR;
    public final Paint horLinePaint;
    public final boolean followGlobalTheme;
    public final TextView centerTitle;
    public final VEditLayoutButton leftButton;
    public final VEditLayoutButton rightButton;
    /**
     * Color resource id for the title, set by applyTitleStyle and read again by every color hook,
     * so those hooks replace any color given through setCenterTitleTextColor.
     */
    public int titleTextColorResId = 0;
    /**
     * Null means updateEllipsize picks the truncation from the title text; a non-null value set
     * through setCenterTitleEllpsizedCustom wins and stops that automatic choice.
     */
    public TextUtils.TruncateAt customEllipsize;
    public final VToolbar toolbar;
    public final Context context;
    /**
     * Pixels added to both the top and bottom of each button in onLayout, shifting the buttons
     * down without changing their height.
     */
    public final int buttonVerticalOffset;
    /**
     * Starts from a boolean resource, and the setter only invalidates when the value really
     * changes.
     */
    public boolean secondTitleHorLineVisible;
    public int secondTitleHorLineColor;
    /**
     * Upper bound that setSecondTitleHorLineAlpha scales its 0..1 fraction against; it is not
     * assigned in this class.
     */
    public int secondTitleHorLineMaxAlpha;
    public int secondTitleHorLineAlpha;
    /**
     * Holds only the UI_MODE_NIGHT_MASK bits of uiMode, for example UI_MODE_NIGHT_YES or
     * UI_MODE_NIGHT_NO, never the whole uiMode.
     */
    public int nightModeFlags;

    public VEditLayout(Context context, AttributeSet attributeSet, VToolbar vToolbar) {
        super(context, attributeSet, 0, VToolbar.DEFAULT_STYLE_RES);
        this.context = context;
        this.followGlobalTheme = vToolbar.followGlobalTheme;
        this.toolbar = vToolbar;
        // The night-mode bits are kept so that onConfigurationChanged can tell a real day/night
        // switch from other changes.
        this.nightModeFlags =
                getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        this.buttonVerticalOffset = ResponsiveViewUtils.getDimensionPixelSize(context, ResponsiveViewUtils.isDeviceType("tablet") ? R.dimen.torviria_vtoolbar_padtablet_editbtn_delta_veroffset_rom13_5 : R.dimen.torviria_vtoolbar_editbtn_delta_veroffset_rom13_5);
        // The layout starts hidden and fills its parent (-1 is MATCH_PARENT), so the toolbar has
        // to make it visible to enter edit mode.
        setVisibility(View.GONE);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Without this, a ViewGroup skips onDraw, so the invalidate calls from the line setters
        // would draw nothing.
        setWillNotDraw(false);
        setId(R.id.torviria_vtoolbar_veditlayout_container_rom14_0);
        setBackground(null);
        int drawInEditResId = R.bool.torviria_vtoolbar_drawInEdit_rom13_5;
        boolean drawInEdit;
        // A missing resource or any exception while reading it falls back to false, so the line is
        // hidden by default rather than failing construction.
        try {
            if (ResponsiveViewUtils.isValidResId(drawInEditResId)) {
                drawInEdit = context.getResources().getBoolean(drawInEditResId);
            } else {
                drawInEdit = false;
            }
        } catch (Exception e) {
            drawInEdit = false;
        }
        this.secondTitleHorLineVisible = drawInEdit;
        ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);
        Paint paint = new Paint();
        this.horLinePaint = paint;
        paint.setDither(true);
        paint.setAntiAlias(true);
        int[] titleAttrs = R.styleable.VToolbarTitleView;
        int titleStyleAttr = R.attr.vToolBarEditCenterTitleStyle;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, titleAttrs, titleStyleAttr, 0);
        // Passing false skips the w_2.applyToolbarColor refresh, since the children are not created yet. The
        // array belongs to this constructor and is recycled right after.
        applyTitleStyle(typedArray, false);
        typedArray.recycle();
        int titleVerticalPadding = ResponsiveViewUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtoolbar_edit_center_margin_topbottom_rom13_5);
        // The title is created with the same style attribute used to read its color, so its look
        // and its resolved color come from one style.
        TextView textView = new TextView(this.context, null, titleStyleAttr);
        this.centerTitle = textView;
        textView.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        textView.setGravity(Gravity.CENTER);
        TextView titleView = this.centerTitle;
        VToolbar parentToolbar = this.toolbar;
        float romVersion = parentToolbar.getRomVersion();
        // Device type 2 selects the tablet sizes, split by ROM 14 and later versus older.
        // Otherwise the edit-mode size is used; for example, device 2 on ROM 14.0 takes the
        // padtablet rom14_0 dimension.
        float titleTextSize = ResponsiveViewUtils.getDimensionPixelSize(this.context,
                parentToolbar.getResponsiveState().device == 2
                ? romVersion >= 14.0f ? R.dimen.torviria_vtoolbar_padtablet_second_title_text_size_rom14_0
                : R.dimen.torviria_vtoolbar_padtablet_second_title_text_size_rom13_5
                : romVersion >= 14.0 ? R.dimen.torviria_vtoolbar_editmode_title_text_size_rom13_5
                : R.dimen.torviria_vtoolbar_editmode_title_text_size_rom13_5);
        // The pixel size from the resource is used as is. Values below -1 and an unchanged size
        // are skipped.
        if (titleView != null && !(titleTextSize < -1.0f) && titleView.getTextSize() != titleTextSize) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        // Reads the color id that applyTitleStyle stored above; moving this before that call would
        // look up the field's initial 0.
        int titleColor = ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId);
        if (this.centerTitle != null) {
            this.centerTitle.setTextColor(titleColor);
        }
        this.centerTitle.setPadding(this.centerTitle.getPaddingLeft(), titleVerticalPadding, getPaddingRight(), titleVerticalPadding);
        this.centerTitle.setMaxLines(ResponsiveViewUtils.getInteger(this.context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        // Sets the first truncation mode while the title is still empty; setCenterTitleText runs
        // this again once text arrives.
        updateEllipsize();
        // Children are added as title, left button, right button; onLayout looks them up through
        // the fields, not by index.
        addView(this.centerTitle, new ViewGroup.LayoutParams(-2, -2));
        VEditLayoutButton newLeftButton = new VEditLayoutButton(this.context, R.attr.vToolBarEditButtonStyle, this.toolbar);
        this.leftButton = newLeftButton;
        newLeftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        // The left button aligns its drawable to the start and the right button to the end, so a
        // drawable sits toward the bar's outer edge.
        newLeftButton.setScaleType(VEditLayoutButton.ScaleType.FIT_START_CENTER_NOSCALE);
        addView(newLeftButton, new ViewGroup.LayoutParams(-2, -2));
        VEditLayoutButton newRightButton = new VEditLayoutButton(this.context, R.attr.vToolBarEditButtonStyle, this.toolbar);
        this.rightButton = newRightButton;
        newRightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        int loadingDrawableSize = ResponsiveViewUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtoolbar_editmode_rightbutton_loadingdrawable_widthheight_rom14_0);
        // The right button's loading drawable gets a square size from one dimension; callers can
        // change each side later through the setters.
        newRightButton.setImageDrawableWidth(loadingDrawableSize);
        newRightButton.setImageDrawableHeight(loadingDrawableSize);
        newRightButton.setScaleType(VEditLayoutButton.ScaleType.FIT_END_CENTER_NOSCALE);
        addView(newRightButton, new ViewGroup.LayoutParams(-2, -2));
    }

    /**
     * With a null array, the style is obtained and recycled here. A non-null array stays owned by
     * the caller. applyColor also re-runs w_2.applyToolbarColor once the color id is updated.
     */
    public final void applyTitleStyle(TypedArray typedArray, boolean applyColor) {
        boolean ownsArray = typedArray == null;
        if (ownsArray) {
            typedArray = this.context.obtainStyledAttributes(null, R.styleable.VToolbarTitleView, R.attr.vToolBarEditCenterTitleStyle, 0);
        }
        // When the style lacks android:textColor, the default title color resource is used.
        // GlobalThemeUtils may then replace that id with a named theme color when
        // followGlobalTheme is set.
        int resourceId = typedArray.getResourceId(R.styleable.VToolbarTitleView_android_textColor, R.color.torviria_vtoolbar_title_text_color_rom13_5);
        this.titleTextColorResId = resourceId;
        this.titleTextColorResId = GlobalThemeUtils.getResourceIdOrDefault(this.context, resourceId, this.followGlobalTheme, "window_Title_Color_light", "color", "vivo");
        if (ownsArray) {
            typedArray.recycle();
        }
        if (applyColor) {
            w_2.applyToolbarColor(this.context, this.toolbar, this);
        }
    }

    /**
     * Does nothing while a custom ellipsize is set or the title is missing, which keeps a caller's
     * choice from being overwritten by text or configuration changes.
     */
    public final void updateEllipsize() {
        TextView textView = this.centerTitle;
        if (textView != null && this.customEllipsize == null) {
            CharSequence text = textView.getText();
            // The digit pattern is compiled lazily and kept in a static field of
            // ResponsiveViewUtils, shared by every instance.
            if (ResponsiveViewUtils.digitPattern == null) {
                ResponsiveViewUtils.digitPattern = Pattern.compile("\\d");
            }
            // Titles containing digits are ellipsized in the middle, others at the end.
            if (ResponsiveViewUtils.digitPattern.matcher(text).find()) {
                this.centerTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                this.centerTitle.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Either the layout or the title is focusable, never both. When the layout takes focus, it
     * also takes the title's accessible text as its description and the title gets importance
     * value 2; otherwise its description is cleared and the value is 0.
     */
    public final void updateTitleAccessibility(boolean layoutFocusable) {
        ViewTagUtils.setFocusableIfChanged(this, layoutFocusable);
        ViewTagUtils.setFocusableIfChanged(this.centerTitle, !layoutFocusable);
        ViewTagUtils.setAccessibilityImportance(layoutFocusable ? 2 : 0, this.centerTitle);
        setContentDescription(layoutFocusable ? ViewTagUtils.getAccessibleText(this.centerTitle) : null);
    }

    public TextView getCenterTitle() {
        return this.centerTitle;
    }

    public CharSequence getCenterTitleViewText() {
        return this.centerTitle.getText();
    }

    public TextView getLeftButton() {
        return this.leftButton;
    }

    public CharSequence getLeftButtonText() {
        return this.leftButton.getText();
    }

    public int getLeftButtonViewUIMode() {
        return this.leftButton.getCurEditButtonViewMode();
    }

    public TextView getRightButton() {
        return this.rightButton;
    }

    public CharSequence getRightButtonText() {
        return this.rightButton.getText();
    }

    public int getRightButtonViewUIMode() {
        return this.rightButton.getCurEditButtonViewMode();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Responsive state is refreshed on attach because resources or window size may differ from
        // when the layout was built.
        w_2.updateToolbarItemsResponsive(this.toolbar);
        // Turning off clipping lets the buttons, which are shifted down by buttonVerticalOffset,
        // draw outside this layout's bounds.
        setClipChildren(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Runs again because a locale or font change may alter the text's digits or width.
        updateEllipsize();
        int uiMode = configuration.uiMode;
        VToolbar vToolbar = this.toolbar;
        // Colors are re-applied only when the toolbar follows night mode and the night bits really
        // changed; a rotation or font-scale change with the same night bits skips the refresh.
        if (vToolbar.followNightMode) {
            int nightMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (this.nightModeFlags != nightMode) {
                this.nightModeFlags = nightMode;
                w_2.applyToolbarColor(this.context, vToolbar, this);
            }
        }
        w_2.updateToolbarItemsResponsive(vToolbar);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // Buttons sit at the start and end (swapped in RTL); the title is centered between them.
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are measured here, not in onMeasure, because their sizes depend on the final
        // width and on each other.
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentRight = width - paddingRight;
        int contentHeight = height - paddingTop - paddingBottom;
        // Each button may take half of the space left after the title's minimum width; for
        // example, width 1080, no padding and minWidth 200 give (1080 - 200) / 2 = 440 px per
        // button.
        int buttonWidth = (width - paddingLeft - paddingRight - this.centerTitle.getMinWidth()) / 2;
        ViewGroup.LayoutParams layoutParams = this.leftButton.getLayoutParams();
        // Because the children use WRAP_CONTENT, getChildMeasureSpec turns EXACTLY into AT_MOST:
        // each button wraps up to the limit.
        int buttonHeightSpec = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY), 0, layoutParams.height);
        int leftButtonPadding = this.leftButton.getViewPaddingLeftRight();
        int leftWidthSpec = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.EXACTLY), leftButtonPadding, layoutParams.width);
        this.leftButton.measure(leftWidthSpec, buttonHeightSpec);
        int rightButtonPadding = this.rightButton.getViewPaddingLeftRight();
        int rightWidthSpec = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.EXACTLY), rightButtonPadding, layoutParams.width);
        this.rightButton.measure(rightWidthSpec, buttonHeightSpec);
        Context context = this.context;
        boolean isRtl;
        if (context != null) {
            // Layout direction 1 is LAYOUT_DIRECTION_RTL, in which the right button is placed at
            // the start edge and the left button at the end edge.
            isRtl = context.getResources().getConfiguration().getLayoutDirection() == 1;
        } else {
            isRtl = false;
        }
        View startButton = isRtl ? this.rightButton : this.leftButton;
        int startHeight = startButton.getMeasuredHeight();
        int startWidth = startButton.getMeasuredWidth();
        // Buttons are centered on the full height, ignoring vertical padding, and then moved down
        // by buttonVerticalOffset.
        int startTop = (height - startHeight) / 2;
        int startOffset = this.buttonVerticalOffset;
        startButton.layout(paddingLeft, startTop + startOffset, paddingLeft + startWidth, startTop + startHeight + startOffset);
        View endButton = isRtl ? this.leftButton : this.rightButton;
        int endHeight = endButton.getMeasuredHeight();
        int endWidth = endButton.getMeasuredWidth();
        int endTop = (height - endHeight) / 2;
        int endOffset = this.buttonVerticalOffset;
        endButton.layout(contentRight - endWidth, endTop + endOffset, contentRight, endTop + endHeight + endOffset);
        // The title is given the width left after reserving the wider button on both sides, which
        // keeps it centered; for example, width 1080 with buttons of 200 and 160 px leaves 1080 -
        // 2 * 200 = 680 px.
        int maxButtonWidth = Math.max(startWidth, endWidth);
        int titleWidth = getWidth() - maxButtonWidth * 2;
        ViewGroup.LayoutParams titleParams = this.centerTitle.getLayoutParams();
        int titleWidthSpec = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.EXACTLY), 0, titleParams.width);
        int titleHeightSpec = getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY), 0, titleParams.height);
        this.centerTitle.measure(titleWidthSpec, titleHeightSpec);
        // The title is centered on the full width, not between the two buttons, so it stays
        // visually centered even when the buttons differ in width.
        int titleLeft = (width - this.centerTitle.getMeasuredWidth()) / 2;
        TextView textView = this.centerTitle;
        int titleMeasuredWidth = textView.getMeasuredWidth();
        int titleMeasuredHeight = textView.getMeasuredHeight();
        int titleTop = (height - titleMeasuredHeight) / 2;
        int minWidth = textView.getMinWidth();
        // A title that fits gets its measured width, raised to minWidth if smaller; for example,
        // measured 150 with minWidth 200 yields 200. Otherwise it keeps the reserved width.
        if (titleMeasuredWidth <= titleWidth) {
            titleWidth = titleMeasuredWidth < minWidth ? minWidth : titleMeasuredWidth;
        }
        // This offset is read from resources on every layout pass rather than cached.
        int titleOffset = ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edittitle_delta_veroffset_rom13_5);
        this.centerTitle.layout(titleLeft, titleTop + titleOffset, titleWidth + titleLeft, titleTop + titleMeasuredHeight + titleOffset);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on each visibility change of this view or an ancestor, such as entering edit mode,
        // so colors are refreshed whenever the bar appears.
        if (this.toolbar != null) {
            w_2.applyToolbarColor(this.context, this.toolbar, this);
        }
    }

    public void setCenterTitleContentDescription(String contentDescription) {
        this.centerTitle.setContentDescription(contentDescription);
        // Passing true lets the layout take focus and copy the new description from the title.
        updateTitleAccessibility(true);
    }

    public void setCenterTitleEllpsizedCustom(TextUtils.TruncateAt truncateAt) {
        this.customEllipsize = truncateAt;
        if (this.centerTitle == null) {
            return;
        }
        if (truncateAt == null) {
            updateEllipsize();
        } else {
            this.centerTitle.setEllipsize(truncateAt);
        }
    }

    public void setCenterTitleText(CharSequence text) {
        // An empty text hides the title (8 is GONE) and any other text shows it (0 is VISIBLE).
        // Text is turned into a String first, so null is checked as "null".
        ViewTagUtils.setViewVisibility(this.centerTitle, !ResponsiveViewUtils.isEmptyText(String.valueOf(text)) ? 0 : 8);
        TextView textView = this.centerTitle;
        int initTagKey = R.id.torviria_vtoolbar_tagkey_optimize_viewcomsume_isinit_rom14_0;
        // A view tag marks that text weight 75 was already applied, so this runs once, the first
        // time the title is visible, not on every text change.
        if (ViewTagUtils.isViewVisible(textView) && !ResponsiveViewUtils.getBoolean(ViewTagUtils.getViewTag(textView, initTagKey), false)) {
            ViewTagUtils.setViewTag(textView, initTagKey, Boolean.TRUE);
            TextWeightUtils.applyTextWeightCompat(textView, 75);
        }
        this.centerTitle.setText(text);
        // Truncation is chosen again because the new text may add or remove digits.
        updateEllipsize();
        updateTitleAccessibility(true);
        // The toolbar's title callback is notified last, after text, truncation and accessibility
        // are updated.
        this.toolbar.getTitleCallBack().onTitleTextChanged();
    }

    public void setCenterTitleTextAppearance(int resId) {
        this.centerTitle.setTextAppearance(this.context, resId);
    }

    public void setCenterTitleTextColor(int color) {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(color));
    }

    private void setCenterTitleTextColorFinal(ColorStateList colorStateList) {
        this.centerTitle.setTextColor(colorStateList);
        TitleCallback titleCallBack = this.toolbar.getTitleCallBack();
        this.centerTitle.getTextColors();
        // Every title color change, whether from a caller or a theme hook, ends here and notifies
        // the toolbar's title callback.
        titleCallBack.onTitleColorChanged();
    }

    public void setCenterTitleViewAplha(float alpha) {
        // The callback fires even when the alpha was equal and the helper left the view unchanged.
        ViewTagUtils.setAlphaIfChanged(this.centerTitle, alpha);
        this.toolbar.getTitleCallBack().onTitleAlphaChanged();
    }

    public void setFontScaleLevel_CenterTitle(int level) {
        TextView textView = this.centerTitle;
        w_2.resetFontsizeIfneeded(this.context, textView, level);
    }

    public void setFontScaleLevel_LeftButton(int level) {
        w_2.resetFontsizeIfneeded(this.context, this.leftButton, level);
    }

    public void setFontScaleLevel_RightButton(int level) {
        w_2.resetFontsizeIfneeded(this.context, this.rightButton, level);
    }

    public void setLeftButtonAlpha(float alpha) {
        this.leftButton.setAlpha(alpha);
    }

    public void setLeftButtonBackground(int resId) {
        this.leftButton.setButtonBackground(resId);
    }

    public void setLeftButtonClickListener(View.OnClickListener onClickListener) {
        this.leftButton.setOnClickListener(onClickListener);
    }

    public void setLeftButtonContentDescription(String contentDescription) {
        this.leftButton.setContentDescription(contentDescription);
    }

    public void setLeftButtonEnable(boolean enabled) {
        this.leftButton.setEnabled(enabled);
    }

    public void setLeftButtonText(CharSequence text) {
        CharSequence buttonText = text;
        VEditLayoutButton vEditLayoutButton = this.leftButton;
        // As with the title, empty text hides the button (GONE) and any other text shows it.
        ViewTagUtils.setViewVisibility(vEditLayoutButton, !ResponsiveViewUtils.isEmptyText(String.valueOf(text)) ? 0 : 8);
        vEditLayoutButton.setText(buttonText);
    }

    public void setLeftButtonTextAppearance(int resId) {
        this.leftButton.setButtonAppearance(resId);
    }

    public void setLeftButtonTextColor(int color) {
        ColorStateList colorStateList = ViewTagUtils.createColorStateList(color);
        VEditLayoutButton vEditLayoutButton = this.leftButton;
        vEditLayoutButton.setTextColor(colorStateList);
        // Clears appearanceEnabled, marking this color as chosen by the caller.
        vEditLayoutButton.appearanceEnabled = false;
        vEditLayoutButton.textColors = vEditLayoutButton.textColors;
    }

    public void setLeftButtonViewUIMode(int mode) {
        this.leftButton.setButtonViewUIMode(mode);
    }

    public void setLeftButtonVisibility(int visibility) {
        this.leftButton.setVisibility(visibility);
    }

    public void setMaxEms(int maxEms) {
        this.centerTitle.setMaxEms(maxEms);
    }

    public void setMaxLines(int maxLines) {
        // Zero or negative counts are ignored, so the earlier max-lines value stays in effect.
        if (maxLines > 0) {
            this.centerTitle.setMaxLines(maxLines);
        }
    }

    @Override
    public final void setMyDynamicColor() {
        // Re-reads the color from titleTextColorResId each time, so a theme change picks up the
        // new resource value.
        setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
    }

    public void setRightButtonAlpha(float alpha) {
        this.rightButton.setAlpha(alpha);
    }

    public void setRightButtonBackground(int resId) {
        this.rightButton.setButtonBackground(resId);
    }

    public void setRightButtonClickListener(View.OnClickListener onClickListener) {
        this.rightButton.setOnClickListener(onClickListener);
    }

    public void setRightButtonContentDescription(String contentDescription) {
        this.rightButton.setContentDescription(contentDescription);
    }

    public void setRightButtonEnable(boolean enabled) {
        this.rightButton.setEnabled(enabled);
    }

    public void setRightButtonLoadingDrawableHeight(int height) {
        this.rightButton.setImageDrawableHeight(height);
    }

    public void setRightButtonLoadingDrawableWidth(int width) {
        this.rightButton.setImageDrawableWidth(width);
    }

    public void setRightButtonLoadingScaleType(VEditLayoutButton.ScaleType scaleType) {
        this.rightButton.setScaleType(scaleType);
    }

    public void setRightButtonText(CharSequence text) {
        CharSequence buttonText = text;
        VEditLayoutButton vEditLayoutButton = this.rightButton;
        // Empty text hides the right button (GONE) and any other text shows it, like
        // setLeftButtonText.
        ViewTagUtils.setViewVisibility(vEditLayoutButton, !ResponsiveViewUtils.isEmptyText(String.valueOf(text)) ? 0 : 8);
        vEditLayoutButton.setText(buttonText);
    }

    public void setRightButtonTextAppearance(int resId) {
        this.rightButton.setButtonAppearance(resId);
    }

    public void setRightButtonTextColor(int color) {
        ColorStateList colorStateList = ViewTagUtils.createColorStateList(color);
        VEditLayoutButton vEditLayoutButton = this.rightButton;
        vEditLayoutButton.setTextColor(colorStateList);
        // Clears appearanceEnabled, marking this color as chosen by the caller, like the left
        // button.
        vEditLayoutButton.appearanceEnabled = false;
        vEditLayoutButton.textColors = vEditLayoutButton.textColors;
    }

    public void setRightButtonViewUIMode(int mode) {
        this.rightButton.setButtonViewUIMode(mode);
    }

    public void setRightButtonVisibility(int visibility) {
        this.rightButton.setVisibility(visibility);
    }

    public void setSecondTitleHorLineAlpha(float fraction) {
        // Fractions outside 0 to 1 are ignored. Inside that range the alpha is rounded against the
        // maximum; for example, 0.25 with a maximum of 200 gives 50, and a redraw is requested
        // only if that differs.
        if (!(fraction < 0.0f) && !(fraction > 1.0f)) {
            int scaledAlpha = Math.round(fraction * this.secondTitleHorLineMaxAlpha);
            if (this.secondTitleHorLineAlpha != scaledAlpha) {
                this.secondTitleHorLineAlpha = scaledAlpha;
                invalidate();
            }
        }
    }

    public void setSecondTitleHorLineColor(int color) {
        // Redraws only when the color actually changes, so repeated calls with one value cost
        // nothing.
        if (this.secondTitleHorLineColor != color) {
            this.secondTitleHorLineColor = color;
            invalidate();
        }
    }

    public void setSecondTitleHorLineVisibility(boolean visible) {
        if (this.secondTitleHorLineVisible != visible) {
            this.secondTitleHorLineVisible = visible;
            invalidate();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        // Only applies when the toolbar follows system color, and then uses the resolved title
        // color resource.
        if (this.toolbar.followSystemColor) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
        }
    }

    public void setTalkbackAutoFoucusDefaultView(boolean autoFocus) {
        // The focus request is posted 200 ms later instead of running now.
        postDelayed(new FocusRunnable(this, autoFocus, 0), 200L);
    }

    @Override
    public final void setViewDefaultColor() {
        // Like the system-color hooks, this only acts when the toolbar follows system color.
        if (this.toolbar.followSystemColor) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        if (this.toolbar.followSystemColor) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        if (this.toolbar.followSystemColor) {
            setCenterTitleTextColorFinal(ColorStateList.valueOf(ResponsiveViewUtils.getColor(this.context, this.titleTextColorResId)));
        }
    }

    static {
        // Fixed at 0.
        DEFAULT_STYLE_ATTR = 0;
    }
}
