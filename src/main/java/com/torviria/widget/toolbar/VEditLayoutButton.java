/*
 * A TextView-based toolbar button that shows either a text label or one drawable, and fades
 * between the two. setTextByAnim and setImageDrawableByAnim attach listeners to a lazily built
 * AnimationController. The static setButtonAlpha, applyDrawableAlpha and applyText helpers write
 * through super or private paths, so textColors and the current drawable stay intact during a
 * fade. The drawable is handled as ImageView would: its size, bounds and drawMatrix are recomputed
 * from imageScaleType and applied in onDraw, and attach and visibility callbacks keep its
 * visibility and animation in step. Colors come from resources picked per material UI mode and are
 * later replaced by system-color, viewMode and night-mode changes.
 */
package com.torviria.widget.toolbar;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.anim.AnimationController;
import com.torviria.core.utils.ButtonAnimatorListener;
import com.torviria.core.utils.DebugBadgeUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.LoopingAnimationCallback;
import com.torviria.core.utils.TextWeightUtils;
import com.torviria.core.utils.ThemeIconUtils;
import com.torviria.core.utils.ViewTagUtils;
import ui.toolbar.ToolbarInsetDrawable;
import app.responsive.ResponsiveViewUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reflect.w_2;

/** 文字可以变成图片 */
public class VEditLayoutButton extends TextView implements ThemeIconUtils.ISystemColorRom14 {
    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1.0); ensureAnimator uses it
     * for all four show and hide phases.
     */
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    /**
     * Resource id read from the style attribute, with a default. It is turned into a color list
     * only when viewMode is 3, in setTextColorByFollowSystemColor and setViewDefaultColor.
     */
    public final int viewModeBgColorRes; // viewMode=3下显示文字的颜色值
    public ColorStateList defaultTextColorList; // 默认字色
    /**
     * Refreshed by both setTextColor overrides. setButtonAlpha reads its default color as the base
     * for partial alpha and restores it at either end of a fade, and it writes through
     * superSetTextColor so the fade never overwrites this field.
     */
    public ColorStateList textColors; // 展示态的字色
    /**
     * Cleared by setButtonAppearance. While false, setTextColorByFollowSystemColor returns at
     * once, setViewDefaultColor skips text and background tints, and onConfigurationChanged keeps
     * the old defaultTextColorList.
     */
    public boolean appearanceEnabled = true; // 是否可以换肤效果
    /**
     * Cleared by setButtonBackground. setButtonViewUIMode still builds and caches the mode
     * backgrounds, but it no longer installs them, so the caller's background resource stays.
     */
    public boolean backgroundEnabled = true;
    /**
     * Copied from toolbar.followGlobalTheme. When true, the constructor and setButtonViewUIMode
     * look up named light color resources before falling back to the theme icon color.
     */
    public boolean titleColorLight = false;
    /**
     * Built once, on the first real mode change in setButtonViewUIMode, then reused. It is handed
     * to background creation and used as the background tint in setViewDefaultColor.
     */
    public ColorStateList buttonColorList; // 按钮模式的文字和背景颜色状态列表
    /**
     * Holds the start padding on both left and right, with top and bottom 0. It drives the
     * drawable width in updateImageMatrix, the x offset in onDraw, the minimum width in onMeasure
     * and each background's originPadding.
     */
    public final Rect paddingRect = new Rect(); // 用于保存原始的padding值
    /**
     * Left and top are stored negated and right and bottom positive. For example, 8 horizontal, 4
     * top and 6 bottom give (-8, -4, 8, 6).
     */
    public final Rect backgroundPadding = new Rect(); // 按钮模式的背景图padding值
    /**
     * Created on the first switch to mode 2 and kept for later switches. Both caches get tinted
     * even while still null.
     */
    public ToolbarInsetDrawable modeTwoBackground; // viewMode=2模式时的背景图
    public ToolbarInsetDrawable modeThreeBackground; // viewMode=3模式时的背景图
    public final Context context;
    //当前view模式
    public int viewMode = 1; // 当前按钮模式
    /**
     * Required non-null, because the constructor reads followGlobalTheme, the ROM version and the
     * material UI mode from it.
     */
    public final VToolbar toolbar;
    /**
     * Created once by ensureAnimator. Its owner is the TransitionConfig whose listener fields are
     * swapped before each transition starts.
     */
    public AnimationController transitionAnimator;
    /**
     * Created once with codes 0 and 1 and then reused for every image fade-in.
     */
    public ButtonAnimListener imageAnimStart, imageAnimEnd;
    /**
     * Rebuilt on every setTextByAnim call, because it carries the pending text.
     */
    public TextAnimListener textAnimStart;
    public ButtonAnimListener textAnimEnd;
    /**
     * Passed by name to getTargetByName in applySvgColor; the stroke of that target gets
     * circleColor.
     */
    public final String circlePathName = "_R_G_L_1_G_D_0_P_0"; // 转场动画图片上的指定区域
    /**
     * Looked up the same way as circlePathName; its stroke gets pointColor.
     */
    public final String pointPathName = "_R_G_L_0_G_L_0_G_D_0_P_0"; // 转场动画图片上的指定区域
    /**
     * Current stroke colors for the transition image. The ROM 14 system-color callbacks overwrite
     * them, and setViewDefaultColor and setSystemColorRom13AndLess reset them to the defaults.
     */
    public int circleColor, pointColor; // 转场动画图的自定义颜色
    /**
     * Resolved once in the constructor from the material-UI-mode resources, and used whenever the
     * colors are reset.
     */
    public final int defaultCircleColor, defaultPointColor; // 转场动画图的默认颜色
    /**
     * Toggled in onAttachedToWindow and onDetachedFromWindow; it is one of the two inputs to
     * updateVisibleState.
     */
    public boolean attachedToWindow; // 是否已经绑定window
    /**
     * Starts at 8, which is View.GONE, so the drawable counts as hidden until a visibility
     * callback runs.
     */
    public int visibilityState = 8; // 当前可见性
    /**
     * Last value computed by updateVisibleState; that method acts only when the value flips.
     */
    public boolean drawableVisibleState; // 是否可见
    /**
     * Set true by startDrawableAnim and false by stopDrawableAnim. updateVisibleState forces it
     * back to true so that a hidden animation restarts when the view is shown again.
     */
    public boolean animationRunning; // drawable动画是否在运行
    /**
     * Set from getDrawableSize, or to -1 when there is no drawable. onMeasure ignores values of 0
     * or less, and onDraw ignores the drawable when either value is 0.
     */
    public int imageWidth, imageHeight; // drawable的宽高
    public ScaleType imageScaleType; // 原view的ScaleType
    /**
     * Used as the user matrix for MATRIX. The CENTER_NOSCALE, CENTER_CROP, CENTER_INSIDE and fit
     * transforms are also written into this same instance, which then becomes drawMatrix.
     */
    public final Matrix imageMatrix; // 原view的matrix
    public Drawable imageDrawable = null; // 原view的drawable
    /**
     * A positive value replaces the drawable's intrinsic width or height in getDrawableSize; 0 or
     * less means the intrinsic size is used.
     */
    public int imageWidthOverride = 0, imageHeightOverride = 0;
    /**
     * True when the app targets an SDK below 24. Visibility is then not pushed from
     * updateVisibleState, the old drawable is not hidden on a swap, and a new drawable's
     * visibility follows only this view's own visibility.
     */
    public boolean legacyTargetSdk = false; //默认不兼容
    /**
     * Set on the first setFrame. Until then updateImageMatrix returns early, because the width and
     * height are not yet laid out.
     */
    public boolean hasFrame = false;
    /**
     * Null means the drawable is drawn with its bounds alone; otherwise onDraw concatenates this
     * matrix onto the canvas.
     */
    public Matrix drawMatrix = null;
    // 用于计算缩放和填充
    public final RectF srcRect = new RectF(), dstRect = new RectF();
    /**
     * When either flag is set, setImageDrawableOnly mutates each new drawable and clears its tint
     * list and tint mode.
     */
    public boolean tintApplied = false; // 自定义标记，解决tintList和mutate冲突
    public boolean mutated = false; // 自定义标记，解决tintList和mutate冲突
    /**
     * Alpha from 0 to 255, saved from the drawable before a fade-in. setDrawableAlpha scales it
     * and writes it back when the drawable is removed.
     */
    public int drawableAlpha = 255; // 从0到255
    // 当前 UI 模式（日/夜间）
    public int uiModeNight;

    /** 原生ImageView的ScaleType */
    public enum ScaleType {
        /**
         * Each nativeInt is the previous one plus 1, so the values run from 0 for MATRIX to 9 for
         * CENTER_INSIDE, matching the declaration order.
         */
        MATRIX(0),
        FIT_XY(MATRIX.nativeInt + 1),
        FIT_START(FIT_XY.nativeInt + 1),
        FIT_START_CENTER_NOSCALE(FIT_START.nativeInt + 1),
        FIT_CENTER(FIT_START_CENTER_NOSCALE.nativeInt + 1),
        FIT_END(FIT_CENTER.nativeInt + 1),
        FIT_END_CENTER_NOSCALE(FIT_END.nativeInt + 1),
        CENTER_NOSCALE(FIT_END_CENTER_NOSCALE.nativeInt + 1),
        CENTER_CROP(CENTER_NOSCALE.nativeInt + 1),
        CENTER_INSIDE(CENTER_CROP.nativeInt + 1);
        final int nativeInt;

        ScaleType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The resolved list is cached so that setButtonAlpha can fade from it; an int color
        // arrives here already wrapped as a list by getTextColors.
        textColors = getTextColors();
    }

    @Override
    public void setTextColor(ColorStateList color) {
        super.setTextColor(color);
        // Keeps textColors in step when a full ColorStateList is set.
        textColors = getTextColors();
    }

    /**
     * Passes uiStyleMode as the default style attribute. It resolves the transition-image colors,
     * padding, background insets, default text color and centered gravity, so toolbar must already
     * be configured.
     */
    public VEditLayoutButton(Context context, int uiStyleMode, VToolbar toolbar) {
        super(context, null, uiStyleMode, 0);
        this.context = context;
        titleColorLight = toolbar.followGlobalTheme;
        this.toolbar = toolbar;
        float toolbarRomVersion = toolbar.getRomVersion();
        // Records the night bit so that onConfigurationChanged can detect a real day/night flip.
        uiModeNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int materialUIMode = toolbar.getMaterialUIMode();
        int circleColorRes, pointColorRes;
        int[] colorResIds = new int[]{0, 0};
        // Modes 0, 2, -1 and 1 each select a resource family, and w_2.isSmallFontScale picks the
        // rom14 or rom15 variant within it. Any other mode leaves both ids at 0 before the lookup
        // below.
        if (materialUIMode == 0) {
            colorResIds[0] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_circle_color_black_style_rom14_0 : R.color.torviria_vtoolbar_circle_color_black_style_rom15_0;
            colorResIds[1] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_point_color_black_style_rom14_0 : R.color.torviria_vtoolbar_point_color_black_style_rom15_0;
        } else if (materialUIMode == 2) {
            colorResIds[0] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_circle_color_black_style_nonight_rom14_0 : R.color.torviria_vtoolbar_circle_color_black_style_nonight_rom15_0;
            colorResIds[1] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_point_color_black_style_nonight_rom14_0 : R.color.torviria_vtoolbar_point_color_black_style_nonight_rom15_0;
        } else if (materialUIMode == -1) {
            colorResIds[0] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_circle_color_white_style_rom14_0 : R.color.torviria_vtoolbar_circle_color_white_style_rom15_0;
            colorResIds[1] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_point_color_white_style_rom14_0 : R.color.torviria_vtoolbar_point_color_white_style_rom15_0;
        } else if (materialUIMode == 1) {
            colorResIds[0] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_circle_color_white_style_nonight_rom14_0 : R.color.torviria_vtoolbar_circle_color_white_style_nonight_rom15_0;
            colorResIds[1] = w_2.isSmallFontScale(toolbarRomVersion) ? R.color.torviria_vtoolbar_point_color_white_style_nonight_rom14_0 : R.color.torviria_vtoolbar_point_color_white_style_nonight_rom15_0;
        }
        // Both lookups go through GlobalThemeUtils with titleColorLight, the same named fallback
        // resource and this package's name, and the results are turned into color ints below.
        circleColorRes = GlobalThemeUtils.getResourceIdOrDefault(context, colorResIds[0], titleColorLight, "torviria_progressbar_circle_color_rom14_0", "color", context.getPackageName());
        pointColorRes = GlobalThemeUtils.getResourceIdOrDefault(context, colorResIds[1], titleColorLight, "torviria_progressbar_circle_color_rom14_0", "color", context.getPackageName());
        if (titleColorLight) {
            defaultPointColor = ResponsiveViewUtils.getColor(context, pointColorRes);
            defaultCircleColor = ResponsiveViewUtils.getColor(context, circleColorRes);
            // The current colors start equal to the defaults; later callbacks replace them.
            pointColor = defaultPointColor;
            circleColor = defaultCircleColor;
        } else {
            defaultPointColor = ResponsiveViewUtils.getColor(context, pointColorRes);
            defaultCircleColor = ResponsiveViewUtils.getColor(context, circleColorRes);
            pointColor = defaultPointColor;
            circleColor = defaultCircleColor;
        }
        int defualtTextColor = 0;
        // Reads the attributes from the vToolBarEditButtonStyle theme attribute. The array must be
        // recycled after the last read, which happens below.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.VEditLayoutButton, R.attr.vToolBarEditButtonStyle, 0);
        viewModeBgColorRes = a.getResourceId(R.styleable.VEditLayoutButton_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        // Uses the resource id behind paddingStart, or the default dimen, and applies that one
        // value to both sides.
        int buttonStartPadding = ResponsiveViewUtils.getDimensionPixelSize(context,a.getResourceId(R.styleable.VEditLayoutButton_android_paddingStart
                , R.dimen.torviria_vtoolbar_edit_start_padding_rom13_5));
        paddingRect.set(buttonStartPadding,0,buttonStartPadding,0);
        //背景图相关padding或尺寸定义
        int backgroundLeftRightPadding = ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int backgroundTopPadding = ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int backgroundBottomPadding = ResponsiveViewUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        backgroundPadding.set(-backgroundLeftRightPadding,-backgroundTopPadding,backgroundLeftRightPadding,backgroundBottomPadding);
        a.recycle();
        // 初始化ImageView的ScaleType和matrix
        imageMatrix = new Matrix();
        imageScaleType = ScaleType.FIT_CENTER;
        // A targetSdkVersion below 24 switches on the legacy visibility handling described at
        // legacyTargetSdk.
        legacyTargetSdk = getContext().getApplicationInfo().targetSdkVersion < 24; // 24:Build.VERSION_CODES.N
        if (titleColorLight) {
            defualtTextColor = GlobalThemeUtils.getResourceIdCached(context, "title_btn_text_defualt_normal_light", "color", "vivo");
            // A non-positive id from the lookup is replaced by -1 before it is resolved.
            defualtTextColor = ResponsiveViewUtils.getColor(context, defualtTextColor > 0 ? defualtTextColor : -1);
        }
        // Falls back to the theme icon color when defualtTextColor is still 0. That is always the
        // case when titleColorLight is false, and also when the light lookup resolves to a fully
        // transparent 0. The list is kept for later resets.
        ViewTagUtils.setTextColorIfChanged(
                this,
                defaultTextColorList = ViewTagUtils.createColorStateList(defualtTextColor == 0 ? ThemeIconUtils.getThemeIconColor(context) : defualtTextColor)
        );
        setGravity(Gravity.CENTER);
        TextWeightUtils.applyTextWeightCompat(this, 75);
        ViewTagUtils.installTouchListener(this);
        DebugBadgeUtils.showBadge(this, true, "5.1.0.2");
    }

    /**
     * Drives a text fade. A negative alpha clears the text and restores the full colors. An alpha
     * of 1 or more restores textColors. Anything between scales only the alpha channel of the
     * default color; for example, 0xFF alpha at 0.4 gives 102. setText(null) passes the override's
     * empty check, so the drawable survives. The background alpha follows in every case.
     */
    public static void setButtonAlpha(VEditLayoutButton button, float alpha) {
        int alphaColor = button.textColors.getDefaultColor();
        if (alpha < 0.0f) {
            // 完全透明后清空文字
            button.setText(null);
            button.superSetTextColor(button.textColors);
        } else if (alpha >= 1.0f) {
            button.superSetTextColor(button.textColors);
        } else {
            int openAlpha = (int) (Color.alpha(alphaColor) * alpha);
            int open_R = Color.red(alphaColor);
            int open_G = Color.green(alphaColor);
            int open_B = Color.blue(alphaColor);
            // During the fade a single int color is applied, so any state-specific colors are
            // dropped until textColors is restored.
            button.superSetTextColor(Color.argb(openAlpha, open_R, open_G, open_B));
        }
        ViewTagUtils.setDrawableAlpha(button.getBackground(), alpha);
    }

    public static void applyDrawableAlpha(VEditLayoutButton button, float alpha) {
        // Forwards to the private drawable fade, so animation listeners can drive it.
        button.setDrawableAlpha(alpha);
    }

    public static void applyText(VEditLayoutButton button, CharSequence text) {
        // Goes through superSetText, which bypasses the override, so a visible drawable is not
        // removed when the text is written.
        button.superSetText(text, BufferType.NORMAL);
    }

    /**
     * Does nothing without a drawable. A negative alpha stops the animation, removes the drawable
     * and gives the detached drawable back its saved alpha, so it can be reused at full opacity.
     * An alpha of exactly 0 starts the drawable's animation at the start of the fade. Otherwise
     * the saved alpha is scaled; for example, 255 at 0.5 gives 127.
     */
    private void setDrawableAlpha(float alpha) {
        if (imageDrawable == null) {
            return;
        }
        if (alpha < 0.0f) {
            // 完全透明后移除drawable并恢复其透明度
            stopDrawableAnim();
            Drawable grayImageDrawable = imageDrawable;
            // Passing null to setImageDrawable does not clear the text; only a non-null drawable
            // does.
            setImageDrawable(null);
            grayImageDrawable.setAlpha(drawableAlpha);
        } else {
            if (alpha == 0.0f) {
                startDrawableAnim();
            }
            int openAlpha = (int) (drawableAlpha * alpha);
            imageDrawable.setAlpha(openAlpha);
        }
    }


    /**
     * Swaps the drawable without touching the text, returning early when it is the same instance.
     * The old drawable is detached and possibly hidden. The new one receives the callback, layout
     * direction, state, visibility and size, and then the matrix is recomputed.
     */
    private void setImageDrawableOnly(Drawable drawable) {
        final boolean compatModel = legacyTargetSdk;    //true表示开启兼容模式
        if (imageDrawable == drawable) {
            return;
        }
        // Runs before imageDrawable is replaced, because stopDrawableAnim inspects the current
        // drawable and its view tag.
        stopDrawableAnim(); // 旧drawable停止播放
        // The old size is kept so that a relayout is requested only when the size actually
        // changes.
        int oldWidth = imageWidth;
        int oldHeight = imageHeight;
        boolean sameDrawable = false;
        if (imageDrawable != null) {
            sameDrawable = imageDrawable == drawable;
            // Clearing the callback and unscheduling stop the old drawable from invalidating this
            // view or posting frames to it.
            imageDrawable.setCallback(null);
            unscheduleDrawable(imageDrawable);
            if (!compatModel) {
                // 如果不是同一个drawable，则将其从当前窗口中隐藏
                if (!sameDrawable && isAttachedToWindow()) {
                    imageDrawable.setVisible(false, false);
                }
            }
        }
        imageDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            // Calls a method named setLayoutDirection through w_2 with this view's direction;
            // onRtlPropertiesChanged repeats the call when the direction changes.
            w_2.invokeHiddenMethod(drawable, "setLayoutDirection", new Class[]{int.class}, new Object[]{getLayoutDirection()});
            if (drawable.isStateful()) {
                // Syncs pressed and other states immediately, instead of waiting for the next
                // drawableStateChanged.
                drawable.setState(getDrawableState());
            }
            // 设置新drawable的可见性
            // 关键：在兼容模式下，我们使用 View 自身的可见性，而不是窗口的可见性来决定 drawable 的可见性
            if (!sameDrawable || compatModel) {
                // 在兼容模式下，我们认为只要 View 是可见的，Drawable 就应该是可见的
                boolean isVisible = compatModel ?
                        (getVisibility() == View.VISIBLE) :
                        (isAttachedToWindow() && getWindowVisibility() == View.VISIBLE && isShown());
                // The second argument restarts the drawable's own animations when it becomes
                // visible.
                drawable.setVisible(isVisible, true);
            }
            int[] state = getDrawableSize(drawable);
            imageWidth = state[0];
            imageHeight = state[1];
            // The new drawable is mutated, so clearing its tint does not affect other users of the
            // same constant state.
            if (imageDrawable != null && (tintApplied || mutated)) {
                imageDrawable = imageDrawable.mutate();
                tintApplied = true;
                mutated = true;
                // 清除tint
                if (imageDrawable != null) {
                    Drawable tintDrawable = imageDrawable.mutate();
                    tintDrawable.setTintList(null);
                    tintDrawable.setTintMode(null);
                }
                if (imageDrawable.isStateful()) {
                    imageDrawable.setState(getDrawableState());
                }
            }
            // This is a no-op until the first setFrame, and it then runs again from there.
            updateImageMatrix();
        } else {
            // A size of -1 makes onMeasure skip its image branch.
            imageHeight = imageWidth = -1;
        }
        // 更新布局和重绘
        if (oldWidth != imageWidth || oldHeight != imageHeight) {
            // A width change can alter the measured width through onMeasure's image branch.
            requestLayout(); // Drawable的尺寸可能影响布局
        }
        invalidate();
    }

    public final void updateVisibleState() {
        // The drawable counts as visible only when this view is attached and the last recorded
        // visibility is VISIBLE.
        boolean thisVisibleState = attachedToWindow && (visibilityState == View.VISIBLE);
        synchronized (this) {
            if (drawableVisibleState != thisVisibleState) {
                drawableVisibleState = thisVisibleState;
                if (imageDrawable != null && !legacyTargetSdk) {
                    // Legacy targets skip this step; their drawable visibility was fixed when the
                    // drawable was set.
                    imageDrawable.setVisible(thisVisibleState, false);
                }
                if (animationRunning && imageDrawable instanceof Animatable) {
                    if (thisVisibleState) {
                        startDrawableAnim();
                    } else {
                        stopDrawableAnim();
                    }
                    // stopDrawableAnim clears the flag, so it is forced back to true here, and the
                    // next time the view becomes visible the animation starts again.
                    animationRunning = true;
                }
            }
        }
    }

    @Override
    public final void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (imageDrawable != null) {
            // Forwards the touch hotspot so ripple-style drawables track the finger.
            imageDrawable.setHotspot(x, y);
        }
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = imageDrawable;
        if (d != null) {
            if (d.isStateful()) {//是否是有状态的
                // setState returns true only when the drawable's appearance changes, so redraws
                // happen only when needed.
                if (d.setState(getDrawableState())) { //改变状态
                    invalidateDrawable(d); //重绘
                }
            }
        }
    }

    /**
     * Updates drawMatrix about the ImageView at runtime according to scaleType.
     */
    public final void updateImageMatrix() {
        Drawable drawable = imageDrawable;
        if (drawable == null || !hasFrame) {
            return;
        }
        int dw = imageWidth;
        int dh = imageHeight;
        // The width subtracts the stored paddingRect, while the height subtracts the view's actual
        // top and bottom padding.
        int vwidth = getWidth() - (paddingRect.left + paddingRect.right);
        int vheight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        //判断宽高大小，用于下面的状态判断
        final boolean fits = (dw < 0 || vwidth == dw) && (dh < 0 || vheight == dh);
        // The scale types apply only when both intrinsic dimensions are positive. Otherwise, for
        // example with a reported size of -1, the drawable simply fills the content box.
        if (dw > 0 && dh > 0) {
            if (ScaleType.FIT_XY == imageScaleType) {
                // FIT_XY stretches through the bounds alone, so no matrix is needed.
                drawable.setBounds(0, 0, vwidth, vheight);
                drawMatrix = null;
                return;//这里就return，就是不需要进一步判断了
            }
            // All the remaining types keep the drawable at its natural size and transform it with
            // the matrix.
            drawable.setBounds(0, 0, dw, dh);
            if (ScaleType.MATRIX == imageScaleType) {
                // Use the specified matrix as-is.
                if (imageMatrix.isIdentity()) {
                    drawMatrix = null;
                } else {
                    drawMatrix = imageMatrix;
                }
            } else if (fits) {
                // The bitmap fits exactly, no transform needed.
                drawMatrix = null;
            } else if (ScaleType.CENTER_NOSCALE == imageScaleType) {
                // Center bitmap in view, no scaling.
                drawMatrix = imageMatrix;
                // Centers without scaling; for example, a 100-wide box and a 60-wide drawable give
                // a 20 px shift.
                drawMatrix.setTranslate(Math.round((vwidth - dw) * 0.5f),
                        Math.round((vheight - dh) * 0.5f));
            } else if (ScaleType.CENTER_CROP == imageScaleType) {
                drawMatrix = imageMatrix;

                float scale = 0;
                float dx = 0, dy = 0;

                // Compares aspect ratios by cross-multiplying and scales so the box is fully
                // covered. For example, a 40x20 drawable in a 100x60 box: 2400 > 2000, so the
                // scale is 60/20 = 3 and dx = (100 - 120) / 2 = -10.
                if (dw * vheight > vwidth * dh) {
                    scale = (float) vheight / (float) dh;
                    dx = (vwidth - dw * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dw;
                    dy = (vheight - dh * scale) * 0.5f;
                }

                drawMatrix.setScale(scale,scale);
                // Round values of translate due to float inaccuracy
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == imageScaleType) {
                drawMatrix = imageMatrix;
                float scale = 0;
                float dx = 0, dy = 0;

                // Never upscales. A 200x50 drawable in a 100x60 box gets min(0.5, 1.2) = 0.5, with
                // dx = 0 and dy = round(17.5) = 18.
                if (dw <= vwidth && dh <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) vwidth / (float) dw,
                            (float) vheight / (float) dh);
                }

                dx = Math.round((vwidth - dw * scale) * 0.5f);
                dy = Math.round((vheight - dh * scale) * 0.5f);

                drawMatrix.setScale(scale,scale);
                drawMatrix.postTranslate(dx, dy);
            } else { // scaleType 一般为 FIT_CENTER
                // Maps FIT_START and its NOSCALE variant to START, FIT_CENTER to CENTER, and
                // FIT_END and its NOSCALE variant to END.
                drawMatrix = imageMatrix;
                // Generate the required transform.
                Matrix.ScaleToFit scaleToFit =
                        imageScaleType == ScaleType.FIT_XY
                                ? Matrix.ScaleToFit.FILL
                                : (imageScaleType == ScaleType.FIT_START
                                || imageScaleType == ScaleType.FIT_START_CENTER_NOSCALE)
                                ? Matrix.ScaleToFit.START
                                : (imageScaleType == ScaleType.FIT_CENTER
                                ? Matrix.ScaleToFit.CENTER
                                : (imageScaleType == ScaleType.FIT_END
                                || imageScaleType == ScaleType.FIT_END_CENTER_NOSCALE)
                                ? Matrix.ScaleToFit.END
                                : Matrix.ScaleToFit.FILL);
                srcRect.set(0, 0, dw, dh);
                dstRect.set(0, 0, vwidth, vheight);
                // The NOSCALE variants make the destination the drawable's own size, vertically
                // centered at the left or right edge, so setRectToRect only translates. For
                // example, vheight 60 and dh 20 give top 20 and bottom 40.
                if (imageScaleType == ScaleType.FIT_START_CENTER_NOSCALE) {
                    dstRect.set(
                            0,
                            (int) ((vheight - dh) * 0.5f),
                            dw,
                            (int) ((vheight + dh) * 0.5f));
                } else if (imageScaleType == ScaleType.FIT_END_CENTER_NOSCALE) {
                    dstRect.set(
                            vwidth - dw,
                            (int) ((vheight - dh) * 0.5f),
                            vwidth,
                            (int) ((vheight + dh) * 0.5f));
                }

                // Fits srcRect into dstRect, keeping the aspect ratio for START, CENTER and END.
                drawMatrix.setRectToRect(srcRect, dstRect, scaleToFit);
            }
        } else {
            // Without a positive intrinsic size, the drawable fills the content box with no
            // transform.
            drawable.setBounds(0, 0, vwidth, vheight);
            drawMatrix = null;
        }
    }

    /**
     * Builds the controller once. Every phase lasts 250 ms with no start delay. The listeners are
     * left unset here and are assigned before each use through transitionAnimator.owner.
     */
    public final void ensureAnimator() {
        if (transitionAnimator != null) {
            return;
        }
        TransitionConfig config = new TransitionConfig();
        // showImage: duration 250, interpolator EASE
        config.showStartDelay = 0L;
        config.showFirstDuration = 250L;
        config.showSecondDuration = 250L;
        config.showFirstInterpolator = EASE_INTERPOLATOR;
        config.showSecondInterpolator = EASE_INTERPOLATOR;
        // hideImage: duration 250, interpolator EASE
        config.hideStartDelay = 0L;
        config.hideFirstDuration = 250L;
        config.hideSecondDuration = 250L;
        config.hideFirstInterpolator = EASE_INTERPOLATOR;
        config.hideSecondInterpolator = EASE_INTERPOLATOR;
        transitionAnimator = new AnimationController(config);
    }

    /**
     * Works per axis: a positive override wins, otherwise the intrinsic size is used. A new array
     * is returned on each call.
     */
    public final int[] getDrawableSize(Drawable drawable) {
        int[] sizes = new int[2];
        sizes[0] = imageWidthOverride > 0 ? imageWidthOverride : drawable.getIntrinsicWidth();
        sizes[1] = imageHeightOverride > 0 ? imageHeightOverride : drawable.getIntrinsicHeight();
        return sizes;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reports itself to accessibility services as a Button, even though it extends TextView.
        return Button.class.getName();
    }

    public String getCirclePathName() {
        return circlePathName;
    }

    public int getCurEditButtonViewMode() {
        // 1 unless setButtonViewUIMode has switched to another mode.
        return viewMode;
    }

    /**
     * Starts from a copy of paddingRect. If the background is a ToolbarInsetDrawable, that
     * drawable's getPadding writes its own padding into the copy.
     */
    public Rect getFinalPadding() {
        Rect finalPadding = new Rect(paddingRect);
        Drawable background = getBackground();
        if (!(background instanceof ToolbarInsetDrawable)) {
            return finalPadding;
        }
        background.getPadding(finalPadding);
        return finalPadding;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public String getPointPathName() {
        return pointPathName;
    }

    public int getViewPaddingLeftRight() {
        // Used by onMeasure as the horizontal padding added to the image width.
        return paddingRect.left + paddingRect.right;
    }

    /**
     * For drawables that ViewTagUtils treats as animated, "running" means a callback or
     * AnimatorSet is stored under the listener tag id, which startDrawableAnim sets and
     * stopDrawableAnim clears. Other Animatables report isRunning directly.
     */
    public final boolean isDrawableAnimating() {
        if (!(imageDrawable instanceof Animatable)) {
            return false;
        } else if (ViewTagUtils.isAnimatedDrawable(imageDrawable)) {
            return ViewTagUtils.getViewTag(this, com.torviria.core.R.id.torviria_vcore_animatedvectordrawable_listener_rom14) != null;
        } else {
            return ((Animatable) imageDrawable).isRunning();
        }
    }

    // 仅在有背景时需要重叠渲染
    @Override
    public final boolean hasOverlappingRendering() {
        // Skips the offscreen layer for alpha when there is no background to overlap the text.
        return getBackground() != null && getBackground().getCurrent() != null;
    }

    /**
     * Recolors two named paths of an animated vector drawable. The inner vector drawable is read
     * through the fields mAnimatedVectorState and mVectorDrawable, its declared getTargetByName is
     * called for each name, and setStrokeColor is applied to the result. Every failure is logged
     * and skipped, and nothing is thrown to the caller.
     */
    public final void applySvgColor(Drawable drawable) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(this.circlePathName, this.circleColor);
        map.put(this.pointPathName, this.pointColor);

        if (!ViewTagUtils.isAnimatedDrawable(drawable)) {
            LogUtils.error("SvgColorUtil", "not AnimatedVectorDrawable");
            return;
        }
        Drawable vectorDrawable = null;
        try {
            vectorDrawable = (Drawable) w_2.getFieldValue(w_2.getFieldValue(drawable, "mAnimatedVectorState"),
                    "mVectorDrawable");
        } catch (Exception e) {
            LogUtils.error("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + e.getMessage());
        }
        // Accepts a framework VectorDrawable directly. Otherwise the compat class must be
        // available and the inner drawable must be a VectorDrawableCompat.
        if (!(vectorDrawable instanceof VectorDrawable)) {
            // 检查兼容的VectorDrawable类是否可用，结果缓存
            if (ViewTagUtils.vectorCompatState == -1) {
                Class<VectorDrawableCompat> markerClass;
                try {
                    markerClass = VectorDrawableCompat.class;
                } catch (Exception e) {
                    markerClass = null;
                }
                ViewTagUtils.vectorCompatState = markerClass == null ? 0 : 1;
            }
            if (ViewTagUtils.vectorCompatState == 0) {
                LogUtils.error("SvgColorUtil", "not VctorDrawable");
                return;
            } else if (!(vectorDrawable instanceof VectorDrawableCompat)) {
                LogUtils.error("SvgColorUtil", "not VctorDrawable");
                return;
            }
        }
        Method valueOfTarget = null;
        try {
            valueOfTarget = w_2.findDeclaredMethod(vectorDrawable.getClass(), "getTargetByName", new Class[]{String.class});
            // getTargetByName is not public, so it is made accessible before it is invoked.
            valueOfTarget.setAccessible(true);
        } catch (Exception e) {
            LogUtils.error("SvgColorUtil", "getSvgAfterFillColor:" + e.getMessage());
        }
        if (valueOfTarget != null) {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                try {
                    // Each target is recolored separately, so a failure on one name does not stop
                    // the other.
                    Object invoke = valueOfTarget.invoke(vectorDrawable, entry.getKey());
                    w_2.invokeHiddenMethod(invoke, "setStrokeColor", new Class[]{int.class}, new Object[]{entry.getValue()});
                } catch (Exception ex) {
                    LogUtils.error("SvgColorUtil", "getSvgAfterFillColor:" + ex.getMessage());
                }
            }
        }
    }

    @Override
    public final void invalidateDrawable(Drawable dr) {
        // For this view's own drawable, the size and matrix are recomputed only when the reported
        // size has changed, and then the whole view is invalidated. Any other drawable goes to
        // TextView.
        if (dr == imageDrawable) {
            if (dr != null) {
                int[] sizes = getDrawableSize(dr);
                int w = sizes[0];
                int h = sizes[1];
                // 仅当尺寸发生变化时才更新
                if (w != imageWidth || h != imageHeight) {
                    imageWidth = w;
                    imageHeight = h;
                    updateImageMatrix(); // 重新计算矩阵
                }
            }
            // 通知视图重绘
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    /**
     * Does nothing if the drawable is already animating. A plain Animatable is just started. A
     * framework AnimatedVectorDrawable gets a LoopingAnimationCallback registered once and stored
     * under the listener tag. Other animated drawables have their internal animators wrapped in a
     * tagged AnimatorSet.
     */
    public final void startDrawableAnim() {
        if (!isDrawableAnimating() && imageDrawable instanceof Animatable) {
            animationRunning = true;
            if (!ViewTagUtils.isAnimatedDrawable(imageDrawable)) {
                ((Animatable) imageDrawable).start();
            } else {
                Drawable animatorImageDrawable = imageDrawable;
                if (ViewTagUtils.isAnimatedDrawable(animatorImageDrawable)) {
                    Animatable a = (Animatable) animatorImageDrawable;
                    if (a instanceof AnimatedVectorDrawable) {
                        int id = com.torviria.core.R.id.torviria_vcore_animatedvectordrawable_listener_rom14;
                        Object listener = ViewTagUtils.getViewTag(this, id);
                        // A callback already stored means it was registered earlier, so starting
                        // again avoids registering a duplicate.
                        if (listener instanceof Animatable2.AnimationCallback) {
                            a.start();
                        } else {
                            LoopingAnimationCallback nl = new LoopingAnimationCallback(this, a);
                            ((AnimatedVectorDrawable) a).registerAnimationCallback(nl);
                            // The tag both keeps the callback for later unregistering and marks
                            // the drawable as animating for isDrawableAnimating.
                            setTag(id, nl);
                            a.start();
                        }
                    } else {
                        int id = com.torviria.core.R.id.torviria_vcore_animatedvectordrawable_listener_rom14;
                        Object listener = ViewTagUtils.getViewTag(this, id);
                        if (!(listener instanceof AnimatorSet)) {
                            // Reads the animator list through reflection. If the field is missing
                            // or is not a List, nothing starts and no tag is set.
                            Object avState = w_2.getFieldValue(a, "mAnimatedVectorState");
                            Object as2 = avState == null ? null : w_2.getFieldValue(avState, "mAnimators");
                            if (as2 instanceof List) {
                                AnimatorSet as = new AnimatorSet();
                                as.playTogether((ArrayList) as2);
                                // The listener receives the drawable and the set, so it can react
                                // when the set finishes.
                                as.addListener(new ButtonAnimatorListener(a, this, as));
                                setTag(id, as);
                                as.start();
                            }
                        } else {
                            ((AnimatorSet) listener).start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (imageDrawable != null) {
            // Makes state transitions on the drawable finish instantly, matching what happens to
            // the background.
            imageDrawable.jumpToCurrentState();
        }
    }

    /**
     * Runs only while the drawable is animating. The tag is cleared first, so isDrawableAnimating
     * reports false afterwards and the next start builds a new callback or set. A registered
     * callback is unregistered, and an AnimatorSet is paused rather than ended.
     */
    public final void stopDrawableAnim() {
        if (isDrawableAnimating() && imageDrawable instanceof Animatable) {
            animationRunning = false;
            if (!ViewTagUtils.isAnimatedDrawable(imageDrawable)) {
                ((Animatable) imageDrawable).stop();
            } else {
                Drawable animatorImageDrawable = imageDrawable;
                if (ViewTagUtils.isAnimatedDrawable(animatorImageDrawable)) {
                    Animatable a = (Animatable) animatorImageDrawable;
                    int id = com.torviria.core.R.id.torviria_vcore_animatedvectordrawable_listener_rom14;
                    Object listener = ViewTagUtils.getViewTag(this, id);
                    if (listener == null) {
                        a.stop();
                    } else {
                        setTag(id, null);
                        if (a instanceof AnimatedVectorDrawable) {
                            if (listener instanceof Animatable2.AnimationCallback) {
                                ((AnimatedVectorDrawable) a).unregisterAnimationCallback((Animatable2.AnimationCallback) listener);
                                a.stop();
                            } else {
                                a.stop();
                            }
                        } else if (listener instanceof AnimatorSet) {
                            ((AnimatorSet) listener).pause();
                        } else {
                            a.stop();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag must be set before updateVisibleState, which reads it.
        attachedToWindow = true;
        updateVisibleState();
        // Calls w_2.resetFontsizeIfneeded with a value chosen by w_2.isLargeDensity.
        w_2.resetFontsizeIfneeded(context, this, w_2.isLargeDensity(context) ? 5 : 6);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newUiModeNight = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Acts only when the toolbar follows night mode and the night bit has actually flipped. It
        // then rebuilds the default text color (unless a custom appearance is set) and reapplies
        // the toolbar colors.
        if (toolbar.followNightMode && uiModeNight != newUiModeNight) {
            uiModeNight = newUiModeNight;
            if (appearanceEnabled) {
                defaultTextColorList = ViewTagUtils.createColorStateList(ThemeIconUtils.getThemeIconColor(context));
            }
            w_2.applyToolbarColor(context, toolbar, this);
        }
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag makes updateVisibleState hide the drawable and stop its animation.
        attachedToWindow = false;
        updateVisibleState();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The text is drawn first, so the drawable is painted on top of it.
        super.onDraw(canvas);
        Drawable d = imageDrawable;
        if (d != null && imageWidth != 0 && imageHeight != 0) {// 有宽高
            // Fast path: with no matrix and no top or left padding, the drawable is drawn at its
            // bounds' origin.
            if (drawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
                d.draw(canvas);
            } else {
                int saveCount = canvas.getSaveCount();
                canvas.save();

                // Offsets by paddingRect.left and the real top padding, matching the content box
                // used in updateImageMatrix.
                canvas.translate(paddingRect.left, getPaddingTop());

                if (drawMatrix != null) {
                    canvas.concat(drawMatrix);
                }
                d.draw(canvas);
                // Restores to the saved count, undoing the translation and the matrix, so later
                // drawing is unaffected.
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an image-only button with a positive width is widened; a button with text keeps
        // TextView's measurement.
        if (!TextUtils.isEmpty(getText()) || imageWidth <= 0) {
            return;
        }
        // For example, a 48 px image with 12 px on each side needs 72. AT_MOST 60 caps it at 60,
        // and an EXACTLY spec is never changed.
        int minWidth = imageWidth + this.getViewPaddingLeftRight();
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidth = this.getMeasuredWidth();
        boolean isMeasureWidth = specMode == MeasureSpec.EXACTLY;
        int w;
        if (specMode == MeasureSpec.AT_MOST) {
            w = Math.min(specSize, minWidth);
        } else {
            w = minWidth;
        }
        if (!isMeasureWidth && minWidth > 0 && measureWidth < w) {
            // Measures again with the computed width as EXACTLY, but only when the first pass came
            // out narrower.
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    public final void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);

        // Keeps the drawable's layout direction in line with the view after an RTL change.
        if (imageDrawable != null) {
            w_2.invokeHiddenMethod(
                    imageDrawable,
                    "setLayoutDirection",
                    new Class[]{int.class},
                    new Object[]{layoutDirection});
        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Re-evaluates visibility from the stored fields whenever the aggregated visibility
        // changes.
        updateVisibleState();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes of the view, its ancestors and its window feed visibilityState and
        // updateVisibleState, unless this view itself is not visible.
        visibilityState = getVisibility() == View.VISIBLE ? visibility : getVisibility();
        updateVisibleState();
        VToolbar toolbar = this.toolbar;
        if (toolbar != null) {
            // Toolbar colors are reapplied on every visibility change.
            w_2.applyToolbarColor(context, toolbar, this);
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Applies the same rule as onVisibilityChanged. For example, a view set to INVISIBLE stays
        // INVISIBLE here even when its window becomes visible.
        visibilityState = getVisibility() == View.VISIBLE ? visibility : getVisibility();
        updateVisibleState();
    }

    public void setButtonAppearance(int resId) {
        // Turns off automatic color following, so the text appearance set here is not overwritten
        // later.
        appearanceEnabled = false;
        setTextAppearance(context, resId);
    }

    public void setButtonBackground(int resId) {
        // Keeps this background resource from being replaced by the mode backgrounds.
        backgroundEnabled = false;
        setBackgroundResource(resId);
    }

    /**
     * Does nothing when the mode is unchanged. Modes 2 and 3 install their cached backgrounds,
     * while any other mode installs a null background when backgrounds are enabled. The horizontal
     * padding then comes from getFinalPadding, the top and bottom are forced to 0, and the toolbar
     * colors are reapplied.
     */
    public void setButtonViewUIMode(int uimode) {
        if (viewMode == uimode) {
            return;
        }
        viewMode = uimode;
        if (buttonColorList == null) {
            int color;
            // In the light title style, the child color is used when it exists; otherwise the
            // window title color is used.
            if (titleColorLight) {
                int colorId = GlobalThemeUtils.getResourceIdCached(context, "window_Title_Color_light", "color", "vivo");
                int colorChildId = GlobalThemeUtils.getResourceIdCached(context, "title_btn_text_defualt_normal_light", "color", "vivo");
                color = ResponsiveViewUtils.getColor(context, colorChildId > 0 ? colorChildId : colorId);
            } else {
                color = ThemeIconUtils.getThemeIconColor(context);
            }
            buttonColorList = ViewTagUtils.createColorStateList(color);
        }
        ToolbarInsetDrawable targetBackground = null;
        // 生成并缓存背景图
        if (viewMode == 2) {
            // Each mode's background is built on first use and cached. Its origin padding comes
            // from paddingRect.
            if (modeTwoBackground == null) {
                toolbar.getResponsiveState();
                modeTwoBackground = w_2.createButtonBackground(viewMode, buttonColorList, backgroundPadding);
                // The background records the button's own padding before updating its bounds.
                modeTwoBackground.originPadding.set(paddingRect);
                modeTwoBackground.updateBounds();
            }
            targetBackground = modeTwoBackground;
        } else if (viewMode == 3) {
            if (modeThreeBackground == null) {
                toolbar.getResponsiveState();
                modeThreeBackground = w_2.createButtonBackground(viewMode, buttonColorList, backgroundPadding);
                modeThreeBackground.originPadding.set(paddingRect);
                modeThreeBackground.updateBounds();
            }
            targetBackground = modeThreeBackground;
        }
        // 设置背景图
        if (backgroundEnabled) {
            // For modes other than 2 and 3, targetBackground is null, which removes the current
            // background.
            setBackground(targetBackground);
        }
        // 获取最终padding
        Rect finalPadding = getFinalPadding();
        int paddingLeft = finalPadding.left;
        int paddingRight = finalPadding.right;
        // 设置padding
        if (paddingLeft != getPaddingLeft() || getPaddingTop() != 0 || paddingRight != getPaddingRight() || getPaddingBottom() != 0) {
            setPadding(paddingLeft, 0, paddingRight, 0);
        }
        w_2.applyToolbarColor(context, toolbar, this);
    }

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        // Every frame assignment marks the view as laid out and recomputes the matrix for the new
        // size.
        boolean changed = super.setFrame(l, t, r, b);
        hasFrame = true;
        updateImageMatrix();
        return changed;
    }

    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // Goes through the setText override; null counts as empty there, so the drawable about
            // to be set is not cleared.
            setText(null); // 设置drawable前进行清空文字
        }
        setImageDrawableOnly(drawable);
    }

    /**
     * A null drawable is simply removed. Otherwise the drawable is recolored, its alpha is saved
     * and zeroed, and it is installed without clearing the text. The show phases then get the
     * reused listeners, and the show transition starts.
     */
    public void setImageDrawableByAnim(Drawable drawable) {
        if (drawable == null) {
            setImageDrawable(null);
            return;
        }
        applySvgColor(drawable);
        drawableAlpha = drawable.getAlpha();   //展开动画开始时保存透明度
        drawable.setAlpha(0);   //展开动画会通过透明度来做，所以这里先把透明度设置为0
        // 手动实现 setImageDrawable 的核心逻辑
        setImageDrawableOnly(drawable);
        if (imageAnimStart == null) {
            imageAnimStart = new ButtonAnimListener(this, 0);
        }
        if (imageAnimEnd == null) {
            imageAnimEnd = new ButtonAnimListener(this, 1);
        }
        ensureAnimator();
        TransitionConfig config = (TransitionConfig) transitionAnimator.owner;
        config.showFirstListener = imageAnimStart;
        config.showSecondListener = imageAnimEnd;
        transitionAnimator.startShow(true);
    }

    public void setImageDrawableHeight(int imageHeight) {
        // Stores the override and requests layout; imageHeight itself is refreshed the next time
        // getDrawableSize runs.
        if (this.imageHeightOverride != imageHeight) {
            this.imageHeightOverride = imageHeight;
            requestLayout();
            invalidate();
        }
    }

    public void setImageDrawableWidth(int imageWidth) {
        // Stores the override and requests layout; imageWidth itself is refreshed the next time
        // getDrawableSize runs.
        if (this.imageWidthOverride != imageWidth) {
            this.imageWidthOverride = imageWidth;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public final void setMyDynamicColor() {
        // Reapplies the default text color through the same per-mode rules.
        setTextColorByFollowSystemColor(defaultTextColorList);
    }

    @Override
    public final void setMyDynamicColorNightMode() {
        // Night mode uses the same default list; onConfigurationChanged rebuilds that list on a
        // day/night flip.
        setTextColorByFollowSystemColor(defaultTextColorList);
    }

    public void setScaleType(ScaleType scaleType) {
        // Calling getClass on null throws NullPointerException, so a null scale type is rejected
        // before it is stored.
        scaleType.getClass();
        // Layout and redraw happen only on a change; the matrix itself is recomputed when setFrame
        // next runs.
        if (this.imageScaleType != scaleType) {
            this.imageScaleType = scaleType;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // In day mode, the text and point colors come from index 2 and the circle color from index
        // 0.
        setTextColorByFollowSystemColor(ViewTagUtils.createColorStateList(w_2.safeIntAt(colors, 2)));
        this.circleColor = w_2.safeIntAt(colors, 0);
        this.pointColor = w_2.safeIntAt(colors, 2);
        applySvgColor(getImageDrawable());
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // In night mode, the text and point colors come from index 1 and the circle color from
        // index 3.
        setTextColorByFollowSystemColor(ViewTagUtils.createColorStateList(w_2.safeIntAt(colors, 1)));
        this.circleColor = w_2.safeIntAt(colors, 3);
        this.pointColor = w_2.safeIntAt(colors, 1);
        applySvgColor(getImageDrawable());
    }

    @Override
    public void setSystemColorRom13AndLess(float style) {
        // The style argument is not used. The system primary color comes from ThemeIconUtils after
        // init, and the transition colors return to their defaults.
        ThemeIconUtils.init();
        setTextColorByFollowSystemColor(ViewTagUtils.createColorStateList(ThemeIconUtils.systemPrimaryColor));
        this.circleColor = defaultCircleColor;
        this.pointColor = defaultPointColor;
        applySvgColor(getImageDrawable());
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // Non-empty text removes the drawable first; empty or null text leaves it in place.
        if (!TextUtils.isEmpty(text)) {
            setImageDrawable(null);
        }
        super.setText(text, type);
    }

    public void setTextByAnim(CharSequence text) {
        // The text is held by the listener and applied during the hide transition, not
        // immediately.
        textAnimStart = new TextAnimListener(this, text);
        if (textAnimEnd == null) {
            textAnimEnd = new ButtonAnimListener(this, 2);
        }
        ensureAnimator();
        TransitionConfig config = (TransitionConfig) transitionAnimator.owner;
        config.hideFirstListener = textAnimStart;
        config.hideSecondListener = textAnimEnd;
        // Starts the hide transition, whose two phases now use the text listeners.
        transitionAnimator.startHide();
    }

    public void setTextColorByFollowSystemColor(ColorStateList colorList) {
        // Mode 1 and mode 2 both use the given list, and mode 3 uses viewModeBgColorRes instead.
        // Any other mode leaves the text color unchanged, but the given list still tints both
        // cached backgrounds.
        if (!appearanceEnabled) {
            return;
        }
        if (viewMode == 1) {
            ViewTagUtils.setTextColorIfChanged(this, colorList);
        } else if (viewMode == 2) {
            ViewTagUtils.setTextColorIfChanged(this, colorList);
        } else if (viewMode == 3) {
            ViewTagUtils.setTextColorIfChanged(this, ViewTagUtils.resolveColorStateList(context, viewModeBgColorRes));
        }
        ToolbarInsetDrawable.applyTint(modeThreeBackground, colorList);
        ToolbarInsetDrawable.applyTint(modeTwoBackground, colorList);
    }

    @Override
    public final void setViewDefaultColor() {
        // Any mode other than 3 gets defaultTextColorList. The transition colors are reset even
        // when a custom appearance is set.
        if (appearanceEnabled) {
            if (viewMode == 1) {
                ViewTagUtils.setTextColorIfChanged(this, defaultTextColorList);
            } else if (viewMode == 2) {
                ViewTagUtils.setTextColorIfChanged(this, defaultTextColorList);
            } else if (viewMode == 3) {
                ViewTagUtils.setTextColorIfChanged(this, ViewTagUtils.resolveColorStateList(context, viewModeBgColorRes));
            } else {
                ViewTagUtils.setTextColorIfChanged(this, defaultTextColorList);
            }
            ToolbarInsetDrawable.applyTint(modeThreeBackground, buttonColorList);
            ToolbarInsetDrawable.applyTint(modeTwoBackground, buttonColorList);
        }
        circleColor = defaultCircleColor;
        pointColor = defaultPointColor;
        applySvgColor(getImageDrawable());
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Records the requested visibility directly, so updateVisibleState sees it at once.
        visibilityState = visibility;
        updateVisibleState();
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Recognising this view's own drawable lets its scheduled frames and invalidations reach
        // this view.
        return imageDrawable == who || super.verifyDrawable(who);
    }

    // 直接调用父类方法，不更新textColors
    private void superSetTextColor(ColorStateList colors) {
        super.setTextColor(colors);
    }

    /**
     * Used by setButtonAlpha for the partially transparent color, leaving textColors intact.
     */
    private void superSetTextColor(int color) {
        super.setTextColor(color);
    }

    // 直接调用父类方法，不清除drawable
    private void superSetText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
