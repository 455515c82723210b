/*
 * A RelativeLayout that requests a blur material through BlurUtils.setBlurEffect on attach, on
 * setBlurEnabled and when the UI mode changes, and receives the outcome in onBlurResult. That
 * result is kept in blurResult and also serves as the clear flag when walking children. On success
 * each child is tagged, its material is cleared and its background tint is made transparent,
 * except that the tint step is skipped for children whose BlurLayoutParams blurEffect is 1. Layout
 * params read that value from the VBlurRelativeLayout_Layout styleable.
 */
package com.torviria.core.blur;

import app.blur.BlurLayoutParams;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;

import reflect.w_2;
import com.torviria.core.utils.ViewTagUtils;

public class VBlurRelativeLayout extends RelativeLayout {
    public boolean blurEnabled;
    public int material;
    public float blurAlpha;
    public int materialNightMode;
    public int uiMode;
    public boolean needClearAllChildBackground;
    /**
     * Last value passed to onBlurResult, false until the first result arrives; addView uses it so
     * that later children match the current state.
     */
    public boolean blurResult;

    @Override
    public final RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        Context context;
        BlurLayoutParams layoutParams = new BlurLayoutParams(context = this.getContext(), attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout_Layout);
        layoutParams.blurEffect = array.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, 0);
        array.recycle();
        return layoutParams;
    }

    /**
     * The this::onBlurResult reference routes each request's outcome to onBlurResult. The current
     * material is not cleared here; onConfigurationChanged clears it before calling this method.
     */
    public final void blurBackground() {
        LogUtils.debug("VBlurRelativeLayoutBase", "BlurRelativeLayout-blurBackground-blurEnabled:" + this.blurEnabled + ",global blur enabled:" + BlurUtils.isSpaceSystemBlurOn(this.getContext()) + ",view blur enabled:false");
        BlurUtils.setBlurEffect(this, this.material, null, this.blurEnabled, GlobalThemeUtils.isWholeGlobalThemeEnabled(getContext()), false, this.materialNightMode, this::onBlurResult);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // blurResult doubles as the clear flag. The added view's descendants are processed first,
        // then the direct children, including the added view itself.
        this.applyBlurToChildren(child, this.blurResult);
        super.addView(child, index, params);
        this.applyBlurToChildren(this, this.blurResult);
    }

    public final void applyBlurToChildren(View view, boolean clear) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                // Clearing runs even for children that ignore blur; only the tint step below is
                // skipped for them.
                if (clear) {
                    ViewTagUtils.setViewTag(child, R.id.tag_child_view_clear_material, Boolean.TRUE);
                    BlurUtils.clearMaterial(child);
                }
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // Children whose blur effect attribute is 1 keep their own background tint
                if (layoutParams instanceof BlurLayoutParams && ((BlurLayoutParams) layoutParams).blurEffect == 1) {
                    LogUtils.debug("VBlurRelativeLayoutBase", "child: " + child + " ignore blur");
                } else {
                    ColorStateList tintList;
                    if (clear) {
                        tintList = ColorStateList.valueOf(0);
                    } else {
                        tintList = null;
                    }
                    if (child.getBackgroundTintList() != tintList) {
                        child.setBackgroundTintList(tintList);
                        child.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                    }
                }
                int blurAlphaTag = R.id.tag_child_view_material_blur_alpha;
                Float alpha = this.blurAlpha;
                // Every walked child gets this tag, including children that ignore blur.
                child.setTag(blurAlphaTag, alpha);
                if (this.needClearAllChildBackground && child instanceof ViewGroup) {
                    // Recurses only when needClearAllChildBackground is set.
                    this.applyBlurToChildren(group.getChildAt(index), clear);
                }
            }
        }
    }

    /** The blur result: kept, and on success the material alpha is applied and the background cleared; children follow it. */
    public final void onBlurResult(boolean result) {
        this.blurResult = result;
        LogUtils.debug("VBlurRelativeLayoutBase", "blurBackground-result:" + result);
        if (result) {
            BlurUtils.setMaterialAlpha(this, this.blurAlpha);
            w_2.invokeHiddenMethod(this, "setMaterialForceUpdateBg", new Class[]{boolean.class}, new Object[]{false});
            w_2.invokeHiddenMethod(this, "setMaterialGroupID", new Class[]{int.class}, new Object[]{0});
            // The layout's own background is replaced with a fully transparent ColorDrawable after
            // the material alpha has been set.
            this.setBackground(new ColorDrawable(0));
        }
        // Also runs on failure; with false, each child's tint list is set to null and no
        // clear_material tag is written.
        this.applyBlurToChildren(this, result);
    }

    public float getBlurAlpha() {
        return this.blurAlpha;
    }

    public boolean getBlurResult() {
        return this.blurResult;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.uiMode = getResources().getConfiguration().uiMode;
        this.blurBackground();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LogUtils.debug("VBlurRelativeLayoutBase", "onConfigurationChanged");
        int newUiMode = configuration.uiMode;
        if (newUiMode != this.uiMode) {
            this.uiMode = newUiMode;
            BlurUtils.clearMaterial(this);
            this.blurBackground();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BlurUtils.clearMaterial(this);
    }

    /**
     * Applies the material alpha at once, but tags direct children only; nested children keep
     * their old tag until the next walk.
     */
    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
        BlurUtils.setMaterialAlpha(this, blurAlpha);
        for (int index = 0; index < this.getChildCount(); index++) {
            this.getChildAt(index).setTag(R.id.tag_child_view_material_blur_alpha, blurAlpha);
        }
    }

    public void setBlurEnabled(boolean blurEnabled) {
        LogUtils.debug("VBlurRelativeLayoutBase", "setBlurEnabled:" + blurEnabled);
        this.blurEnabled = blurEnabled;
        // The request is made at once with the stored material and night mode.
        this.blurBackground();
    }

    /**
     * Stored only; used by the next blurBackground call.
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    /**
     * Affects only walks that run after this call.
     */
    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    protected VBlurRelativeLayout() {
        super(null);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // blurAlpha defaults to 1; the other fields keep their Java defaults until their setters
        // are called.
        this.blurAlpha = 1.0F;
    }
}
