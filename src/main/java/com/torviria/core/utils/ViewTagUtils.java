/*
 * Static helpers for Android views that keep per-view state in view tags and change layout, alpha,
 * focus and colors only when needed. The press-release animation reads its duration, animators,
 * scale, alpha and animation type from view tags. installTouchListener writes the animation type
 * tag and swaps in a shared press listener, saving the view's previous touch listener under
 * another tag. Most setters return early on a null view or an unchanged value, which avoids
 * needless relayout. Static flags cache one-time capability checks and are shared by every caller.
 */
package com.torviria.core.utils;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import app.responsive.ResponsiveViewUtils;

import com.torviria.core.R;

import reflect.w_2;

/**
 *@name：视图工具类
 */
public abstract class ViewTagUtils {

    /**
     * Cubic-bezier easing with control points (0.25, 0.45) and (0.3, 1.0); animateTouchRelease
     * gives it to each up animator it creates.
     */
    public static final PathInterpolator defaultInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    /**
     * A second cubic-bezier easing, with control points (0.33, 0.1) and (0.67, 1.0), assigned in
     * the static block below.
     */
    public static final PathInterpolator pathInterpolator;

    static {
        pathInterpolator = new PathInterpolator(0.33f, 0.1f, 0.67f, 1.0f);
    }

    /**
     * Shared listener instances, one built with true and one with false. installTouchListener
     * compares a view's current listener to both by identity, so it never replaces either of them
     * or saves one as the view's own listener.
     */
    public static final PressScaleTouchListener enabledTouchListener = new PressScaleTouchListener(true);
    public static final PressScaleTouchListener disabledTouchListener = new PressScaleTouchListener(false);
    /**
     * Starts true and stays false for the rest of the process once setTransitionAlpha throws
     * NoSuchMethodError in setViewAlpha.
     */
    public static boolean useTransitionAlpha = true;
    /**
     * Cache for isAnimatedDrawable: -1 not yet checked, 1 compat class usable, 0 not usable.
     */
    public static int drawableClassState = -1;
    /** VectorDrawableCompat probe of VEditLayoutButton.applySvgColor: -1 not checked, 1 usable, 0 not. */
    public static int vectorCompatState = -1;
    /**
     * State rows in match order. A ColorStateList uses the first row the view's state satisfies,
     * so pressed wins over selected, activated, focused and disabled. The empty row comes last and
     * is the default for every other state.
     */
    public static final int[][] stateSpecs = {
        {android.R.attr.state_pressed},
        {android.R.attr.state_selected},
        {android.R.attr.state_activated},
        {android.R.attr.state_focused},
        {-android.R.attr.state_enabled},
        {}
    };

    /**
     * Builds colors in the same order as stateSpecs. Pressed, selected, activated and disabled get
     * the input color with its alpha scaled to 30%, while focused and the default keep it
     * unchanged. For an opaque color, alpha 255 becomes (int) 76.5 = 76.
     */
    public static ColorStateList createColorStateList(int color) {
        int colorPressed = Color.argb((int) (Color.alpha(color) * 0.3f), Color.red(color), Color.green(color), Color.blue(color));
        int[] colors = new int[stateSpecs.length];
        for (int i = 0; i < stateSpecs.length; i++) {
            if (i == 0) {
                colors[i] = colorPressed;
            } else if (i == 1 || i == 2) {
                colors[i] = colorPressed;
            } else if (i == 3) {
                colors[i] = color;
            } else if (i == 4) {
                colors[i] = colorPressed;
            } else {
                colors[i] = color;
            }
        }
        return new ColorStateList(stateSpecs, colors);
    }

    /**
     * Returns null when ResponsiveViewUtils rejects the resource id; otherwise it returns the
     * state list built from the resolved color.
     */
    public static ColorStateList resolveColorStateList(Context context, int colorResId) {
        if (!ResponsiveViewUtils.isValidResId(colorResId)) {
            return null;
        }
        return createColorStateList(ResponsiveViewUtils.getColor(context, colorResId));
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity appears. It returns null for a null
     * context, or when the chain ends in a base context that is not a wrapper.
     */
    public static Activity findActivity(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    /**
     * 获取View的tag对象
     */
    public static Object getViewTag(View view, int keyId) {
        // A null view yields null; otherwise the stored tag is returned, and that tag may itself
        // be null.
        if (view == null || view.getTag(keyId) == null) {
            return null;
        }
        return view.getTag(keyId);
    }

    /**
     * 获取View的无障碍朗读内容
     */
    public static CharSequence getAccessibleText(View button) {
        if (button == null) {
            return null;
        }
        // The content description is the default answer. The TextView text is used only when
        // isEmptyText holds for the description, the view is a TextView, and the text is not
        // empty.
        CharSequence contentDesc = button.getContentDescription();
        String contentDescStr = "" + contentDesc;
        if (ResponsiveViewUtils.isEmptyText(contentDescStr) && button instanceof TextView) {
            CharSequence text = ((TextView) button).getText();
            String buttonTextStr = "" + text;
            return !ResponsiveViewUtils.isEmptyText(buttonTextStr) ? text : contentDesc;
        }
        return contentDesc;
    }

    /**
     * Plays the release half of the press effect: it animates scale and alpha back to 1.0 from
     * settings stored as view tags, reusing the up animator kept on the view.
     */
    public static void animateTouchRelease(View view) {
        int upDuration;
        // Views that are not both enabled and clickable snap back with zero duration. Otherwise
        // the duration tag is used, or 250 ms when that tag is not an Integer.
        if (isTouchEnabled(view)) {
            Object viewTag = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14);
            if (viewTag instanceof Integer) {
                upDuration = ((Integer) viewTag).intValue();
            } else {
                upDuration = 250;
            }
        } else {
            upDuration = 0;
        }
        Object tempDownAnimator = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
        Object tempUpAnimator = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
        Object tempAnimType = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_animType_rom14);
        Object tempScale = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_scale_rom14);
        Object tempAlpha = getViewTag(view, R.id.torviria_vcore_viewtouchlistener_alpha_rom14);
        ValueAnimator downAnimator = tempDownAnimator instanceof ValueAnimator ? (ValueAnimator) tempDownAnimator : null;
        ValueAnimator upAnimator = tempUpAnimator instanceof ValueAnimator ? (ValueAnimator) tempUpAnimator : null;
        // Defaults when tags are missing or of the wrong type: animation type 2, start scale 0.9
        // on both axes and start alpha 0.3.
        int animType = tempAnimType instanceof Integer ? ((Integer) tempAnimType).intValue() : 2;
        float scale = 0.9f;
        if (tempScale instanceof Float) {
            scale = ((Float) tempScale).floatValue();
        }
        float scaleX = scale;
        float scaleY = scale;
        float currentAlpha = 0.3f;
        if (tempAlpha instanceof Float) {
            currentAlpha = ((Float) tempAlpha).floatValue();
        }
        if (downAnimator != null) {
            // While the press animation is still running, the release starts from its current
            // values instead of the defaults, so the view does not jump. For example, a press
            // cancelled at scale 0.95 animates from 0.95 to 1.0.
            if (downAnimator.isRunning()) {
                Object tempScaleX = downAnimator.getAnimatedValue("scaleX");
                Object tempScaleY = downAnimator.getAnimatedValue("scaleY");
                Object tempAnimatedAlpha = downAnimator.getAnimatedValue("alpha");
                float currentScaleX = ((Float)tempScaleX).floatValue();
                float currentScaleY = ((Float)tempScaleY).floatValue();
                float animatedAlpha = ((Float)tempAnimatedAlpha).floatValue();
                downAnimator.cancel();
                scaleX = currentScaleX;
                scaleY = currentScaleY;
                currentAlpha = animatedAlpha;
            }
            // Clearing here detaches every callback added earlier to this animator, whether or not
            // it was running.
            downAnimator.removeAllUpdateListeners();
            downAnimator.removeAllListeners();
        }
        if (upAnimator != null) {
            if (upAnimator.isRunning()) {
                upAnimator.cancel();
            }
            upAnimator.removeAllUpdateListeners();
            upAnimator.removeAllListeners();
        }
        // Created once per view and stored under its tag, so later releases reuse and restart the
        // same animator.
        if (upAnimator == null) {
            ValueAnimator newUpAnimator = new ValueAnimator();
            newUpAnimator.setInterpolator(defaultInterpolator);
            setViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14, newUpAnimator);
            upAnimator = newUpAnimator;
        }
        upAnimator.setDuration((long) upDuration);
        // The update listener is replaced on every call, so exactly one ScaleAlphaUpdateListener,
        // built with this view and type, is attached during the animation.
        upAnimator.removeAllUpdateListeners();
        upAnimator.addUpdateListener(new ScaleAlphaUpdateListener(view, animType, 1));
        // Each holder runs from the start value chosen above to 1.0.
        upAnimator.setValues(PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX, 1.0f), PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY, 1.0f), PropertyValuesHolder.ofFloat(View.ALPHA, currentAlpha, 1.0f));
        upAnimator.start();
    }

    /**
     * AnimatedVectorDrawable is checked first. The compat class check runs only once, and its
     * result in drawableClassState decides every later call.
     */
    public static boolean isAnimatedDrawable(Drawable drawable) {
        if (drawable instanceof AnimatedVectorDrawable) {
            return true;
        }
        if (drawableClassState == -1) {
            Class cls = null;
            try {
                // 读取静态字段以确认该类可用
                cls = AnimatedVectorDrawableCompat.class;
            } catch (Exception e) {
            }
            drawableClassState = cls != null ? 1 : 0;
        }
        return (drawableClassState != 0) && (drawable instanceof AnimatedVectorDrawableCompat);
    }

    /**
     * True only for a non-null view that is both enabled and clickable; animateTouchRelease uses
     * this to choose a zero duration.
     */
    public static boolean isTouchEnabled(View view) {
        return view != null && view.isEnabled() && view.isClickable();
    }

    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the view's current touch listener through w_2 and marks the view with animation type
     * 2. It then installs enabledTouchListener and saves the earlier listener under the custom
     * listener tag.
     */
    public static void installTouchListener(View vThis) {
        View.OnTouchListener originalListener = null;
        if (vThis != null) {
            Object listenerInfo = w_2.invokeHiddenMethod(vThis, "getListenerInfo", new Class[0], new Object[0]);
            Object fieldValue = w_2.getFieldValue(listenerInfo, "mOnTouchListener");
            originalListener = fieldValue instanceof View.OnTouchListener ?  (View.OnTouchListener) fieldValue : null;
        }
        setViewTag(vThis, R.id.torviria_vcore_viewtouchlistener_animType_rom14, 2);
        // The identity check keeps repeat calls from overwriting the saved listener with a shared
        // one. When the current listener is already one of the shared listeners, nothing is
        // replaced.
        if (vThis != null && originalListener != enabledTouchListener && originalListener != disabledTouchListener) {
            vThis.setTag(R.id.torviria_vcore_viewtouchlistener_customtouchlistener_rom14, originalListener);
            vThis.setOnTouchListener(enabledTouchListener);
        }
    }

    public static void setDrawableAlpha(Drawable drawable, float alpha) {
        // Alpha is compared in 0..255 units after truncation; for example, 0.5 gives (int) 127.5 =
        // 127. mutate() keeps the change off other drawables that share the same constant state.
        if (drawable == null || drawable.getAlpha() == ((int) (255 * alpha))) {
            return;
        }
        drawable.mutate().setAlpha((int) (255 * alpha));
    }

    public static void setFocusableIfChanged(View view, boolean isFocusable) {
        if (view == null || view.isFocusable() == isFocusable) {
            return;
        }
        view.setFocusable(isFocusable);
    }

    public static void setLayoutHeight(View view, int newHeight) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // setLayoutParams triggers a layout pass, so it is skipped when the height already
        // matches.
        if (lp.height != newHeight) {
            lp.height = newHeight;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Non-View targets are ignored, and the importance is written only when it differs.
     */
    public static void setAccessibilityImportance(int importance, Object target) {
        if (target instanceof View) {
            if ((((View) target).getImportantForAccessibility() != importance)) {
                ((View) target).setImportantForAccessibility(importance);
            }
        }
    }

    public static void setStartMargin(View view, int startMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The params object is changed in place. resolveLayoutDirection maps the start margin to
        // left or right for the view's direction, and requestLayout makes the change take effect.
        if (lp.getMarginStart() != startMargin) {
            lp.setMarginStart(startMargin);
            lp.resolveLayoutDirection(view.getLayoutDirection());
            view.requestLayout();
        }
    }

    public static void setStartEndMargin(View view, int startMargin, int endMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Unlike setStartMargin, this writes both margins and requests layout even when neither
        // changed.
        lp.setMarginStart(startMargin);
        lp.setMarginEnd(endMargin);
        lp.resolveLayoutDirection(view.getLayoutDirection());
        view.requestLayout();
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.topMargin != topMargin) {
            // setMargins leaves the left, right and bottom margins as they are and changes only
            // the top.
            lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
            view.requestLayout();
        }
    }

    public static void setHorizontalPadding(View view, int start, int end) {
        // Top and bottom padding are forced to 0. The call is skipped only when start and end
        // already match and both vertical sides are already 0.
        if (view == null || (view.getPaddingStart() == start && view.getPaddingTop() == 0 && view.getPaddingEnd() == end && view.getPaddingBottom() == 0)) {
            return;
        }
        view.setPaddingRelative(start, 0, end, 0);
    }

    public static void setViewTag(View view, int keyId, Object tag) {
        if (view == null) {
            return;
        }
        view.setTag(keyId, tag);
    }

    public static void setTextColorIfChanged(TextView tv, ColorStateList colorStateList) {
        // The check compares references, so an equal list held in a different object is still
        // applied.
        if (tv == null || colorStateList == null || tv.getTextColors() == colorStateList) {
            return;
        }
        tv.setTextColor(colorStateList);
    }

    public static void setViewAlpha(final View view, float alpha) {
        if (view == null) {
            return;
        }
        // After the first NoSuchMethodError the static flag is cleared, so this call and all later
        // calls go straight to setAlpha.
        if (useTransitionAlpha) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                useTransitionAlpha = false;
            }
        }
        view.setAlpha(alpha);
    }

    public static void setAlphaIfChanged(View view, float alpha) {
        if (view == null) {
            return;
        }
        // Uses exact float comparison, so any difference at all triggers setAlpha.
        if (view.getAlpha() != alpha) {
            view.setAlpha(alpha);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * Updates width and height together and calls setLayoutParams only when at least one of them
     * differs.
     */
    public static void setLayoutSize(View view, int newWidth, int newHeight) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.width == newWidth && lp.height == newHeight) {
            return;
        }
        lp.width = newWidth;
        lp.height = newHeight;
        view.setLayoutParams(lp);
    }
}
