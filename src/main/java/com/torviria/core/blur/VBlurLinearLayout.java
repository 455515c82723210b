/*
 * A LinearLayout that requests a blur material behind itself and can draw a divider strip along
 * its bottom edge. setBlurEnabled runs on attach and again when the UI mode changes. It either
 * hands the stored material and night mode to BlurUtils.setBlurEffect, or, when needCustomMaterial
 * is set, invokes hidden setMaterial and setMaterialCustomized methods by reflection, caching the
 * Method objects in static BlurUtils fields. The divider paint gets its colour from
 * applyDividerColor, driven by the custom colour and the divider alpha, which the blur alpha
 * setters keep in step. Added children are tagged, and the material is cleared on detach.
 */
package com.torviria.core.blur;

import app.blur.BlurResultCallback;
import blur.BlurCallback;
import app.blur.BlurOptions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torviria.core.R;
import com.torviria.core.utils.BlurUtils;
import com.torviria.core.utils.GlobalThemeUtils;
import com.torviria.core.utils.LogUtils;
import com.torviria.core.utils.ViewTagUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import reflect.w_2;

public class VBlurLinearLayout extends LinearLayout {
    public static final int DEFAULT_MATERIAL = 0;
    /**
     * Last value given to setBlurEnabled; it is applied again on attach and on each UI mode
     * change.
     */
    public boolean blurEnabled;
    public int material;
    public float blurAlpha;
    public int materialNightMode;
    /**
     * The uiMode seen at attach or at the last change; onConfigurationChanged acts only when the
     * new value differs.
     */
    public int uiMode;
    /**
     * When true, the child walks recurse into nested ViewGroups; when false they touch only direct
     * children.
     */
    public boolean needClearAllChildBackground;
    public boolean dividerBottom;
    /**
     * 0 means no custom colour, so applyDividerColor falls back to the resource colour; setting 0
     * restores the default.
     */
    public int customDividerColor;
    /**
     * Kept within 0 to 1 by setDividerAlpha. It starts at the Java default 0, so the constructor's
     * setDividerAlpha(1.0F) sees a change and sets the paint colour.
     */
    public float dividerAlpha;
    public boolean needCustomMaterial;
    /**
     * Height in pixels of the strip that dispatchDraw paints at the bottom edge.
     */
    public int dividerHeight;
    public final Paint dividerPaint = new Paint();

    /**
     * With clear true, each child is tagged clear_material, its material is cleared and it gets a
     * transparent background tint; with clear false, its tint list is set to null. Every child
     * gets the current blurAlpha tag either way.
     */
    public final void applyMaterialToChildren(View view, boolean clear) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                if (clear) {
                    ViewTagUtils.setViewTag(child, R.id.tag_child_view_clear_material, Boolean.TRUE);
                    BlurUtils.clearMaterial(child);
                }
                ColorStateList tintList;
                if (clear) {
                    tintList = ColorStateList.valueOf(0);
                } else {
                    tintList = null;
                }
                // The comparison is by reference; with clear false it skips children that already
                // have no tint list, and the tint mode is set only when the tint is changed.
                if (child != null && child.getBackgroundTintList() != tintList) {
                    child.setBackgroundTintList(tintList);
                    child.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                }
                ViewTagUtils.setViewTag(child, R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
                if (this.needClearAllChildBackground && child instanceof ViewGroup) {
                    // Recurses into the same child with the same clear flag, only when
                    // needClearAllChildBackground is set.
                    this.applyMaterialToChildren(group.getChildAt(index), clear);
                }
            }
        }
    }

    /**
     * Only tags descendants with clear_material set to TRUE; their material and tint are left
     * untouched.
     */
    public final void clearChildrenMaterial(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                ViewTagUtils.setViewTag(child, R.id.tag_child_view_clear_material, Boolean.TRUE);
                if (this.needClearAllChildBackground && child instanceof ViewGroup) {
                    this.clearChildrenMaterial(group.getChildAt(index));
                }
            }
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        this.clearChildrenMaterial(child);
        super.addView(child, index, params);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        w_2.resetCanvasNightMode(canvas);
        if (this.dividerBottom) {
            canvas.drawRect(0, getHeight() - this.dividerHeight, getWidth(), getHeight(), this.dividerPaint);
        }
    }

    public float getBlurAlpha() {
        return this.blurAlpha;
    }

    /**
     * Returns null here. setBlurEnabled's custom path needs non-null params, so unless a subclass
     * overrides this, that path ends in clearMaterial and a false result.
     */
    public BlurOptions getBlurParams() {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "getBlurParams");
        }
        return null;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.uiMode = getResources().getConfiguration().uiMode;
        this.setBlurEnabled(this.blurEnabled);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + this.blurEnabled + ",global blur enabled:" + BlurUtils.isSpaceSystemBlurOn(this.getContext()) + ",view blur enabled:false");
        }
        int newUiMode = configuration.uiMode;
        if (newUiMode != this.uiMode) {
            this.uiMode = newUiMode;
            int dividerColor = this.customDividerColor;
            Color.alpha(dividerColor == 0 ? 0 : dividerColor);
            this.applyDividerColor();
            this.setBlurEnabled(this.blurEnabled);
        }
    }

    /** The divider takes the custom colour, or the library's, faded by the divider alpha. */
    private void applyDividerColor() {
        int color = this.customDividerColor != 0 ? this.customDividerColor
                : getResources().getColor(R.color.torviria_vblur_linearlayout_divider_color_rom13_0, getContext().getTheme());
        this.dividerPaint.setColor(color);
        // Scales the colour's own alpha. For example, alpha 200 with dividerAlpha 0.5 gives
        // round(100.0) = 100. Calling setAlpha after setColor replaces the alpha that setColor
        // set.
        this.dividerPaint.setAlpha(Math.round(Color.alpha(color) * this.dividerAlpha));
        this.invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BlurUtils.clearMaterial(this);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.getMeasuredWidth();
        if (this.dividerBottom) {
            this.getMeasuredHeight();
            this.getMeasuredHeight();
        }
    }

    /**
     * Stores the value unclamped and tags direct children with it, while the divider alpha gets it
     * clamped; for example, 1.5 leaves blurAlpha at 1.5 and the divider at 1.0. The material alpha
     * is not touched here.
     */
    public void setBlurAlpha(float blurAlpha) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurAlpha:" + blurAlpha);
        }
        this.blurAlpha = blurAlpha;
        this.setDividerAlpha(blurAlpha);
        for (int index = 0; index < this.getChildCount(); index++) {
            ViewTagUtils.setViewTag(this.getChildAt(index), R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
        }
    }

    /**
     * Same as setBlurAlpha, but also passes the alpha to BlurUtils.setMaterialAlpha before tagging
     * the direct children.
     */
    public void setBlurAlphaAndMaterialAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
        this.setDividerAlpha(blurAlpha);
        BlurUtils.setMaterialAlpha(this, this.blurAlpha);
        for (int index = 0; index < this.getChildCount(); index++) {
            ViewTagUtils.setViewTag(this.getChildAt(index), R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
        }
    }

    /**
     * Stores the flag and picks a path by needCustomMaterial. Either path reports its outcome to a
     * fresh BlurResultCallback, built with 1 on the custom path and with 0 on the BlurUtils path.
     */
    public void setBlurEnabled(boolean blurEnabled) {
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurEnabled:" + blurEnabled);
        }
        this.blurEnabled = blurEnabled;
        boolean debugEnabled = LogUtils.debugEnabled;
        if (debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setBlurEffect-mNeedCustomMaterial:" + this.needCustomMaterial);
        }
        if (this.needCustomMaterial) {
            BlurOptions blurParams = this.getBlurParams();
            boolean enabled = this.blurEnabled;
            boolean globalThemeEnabled = GlobalThemeUtils.isWholeGlobalThemeEnabled(getContext());
            BlurResultCallback callback = new BlurResultCallback(this, 1);
            Integer zero = 0;
            // All five conditions must hold; otherwise the material is cleared and false is
            // reported at the end of this branch.
            if (blurParams != null && BlurUtils.isSpaceSystemBlurOn(this.getContext()) && enabled && !globalThemeEnabled && BlurUtils.isSpaceSystemSupported()) {
                int materialType = blurParams.materialType;
                // A materialType of -1 is replaced with 1 before it is passed to setMaterial.
                if (materialType == -1) {
                    materialType = 1;
                }
                // The hidden setMaterial(int, int) is looked up once and cached
                if (BlurUtils.setMaterialMethod == null) {
                    // The lookup uses this instance's runtime class, but the result goes into a
                    // static field shared by every instance, so the first successful lookup's
                    // Method serves them all.
                    Class clazz = this.getClass();
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[1] = parameterTypes[0] = int.class;
                    BlurUtils.setMaterialMethod = w_2.findDeclaredMethod(clazz, "setMaterial", parameterTypes);
                }
                AccessibleObject setMaterial = BlurUtils.setMaterialMethod;
                boolean result;
                if (setMaterial == null) {
                    LogUtils.debug("VBlurUtils", "Method setBlurEffect is null");
                    result = false;
                } else {
                    // Any exception inside the try, including one from the Boolean cast or from
                    // unboxing, is logged and leaves result false.
                    result = false;
                    try {
                        setMaterial.setAccessible(true);
                        result = (Boolean) BlurUtils.setMaterialMethod.invoke(this, 0, materialType);
                        LogUtils.debug("VBlurUtils", "blur result is " + result);
                    } catch (Exception exception) {
                        LogUtils.error("VBlurUtils", "invoke setMaterial error " + exception.getMessage());
                    }
                }
                // A failed setMaterial reports false and returns before the customised call and
                // before the material alpha step.
                if (!result) {
                    callback.onBlurResult(false);
                    return;
                }
                // The hidden setMaterialCustomized with ten parameters is looked up once and cached
                if (BlurUtils.setMaterialCustomizedMethod == null) {
                    Class clazz = this.getClass();
                    Class[] parameterTypes = new Class[10];
                    Class<Float> floatType = float.class;
                    Class<Integer> intType = int.class;
                    parameterTypes[0] = floatType;
                    parameterTypes[1] = floatType;
                    parameterTypes[2] = intType;
                    parameterTypes[3] = floatType;
                    parameterTypes[4] = intType;
                    parameterTypes[5] = intType;
                    parameterTypes[6] = floatType;
                    parameterTypes[7] = intType;
                    parameterTypes[8] = floatType;
                    parameterTypes[9] = intType;
                    BlurUtils.setMaterialCustomizedMethod = w_2.findDeclaredMethod(clazz, "setMaterialCustomized", parameterTypes);
                    // Made accessible once, at lookup time, whereas setMaterial is made accessible
                    // on every call.
                    if (BlurUtils.setMaterialCustomizedMethod != null) {
                        BlurUtils.setMaterialCustomizedMethod.setAccessible(true);
                    }
                }
                Method setMaterialCustomized = BlurUtils.setMaterialCustomizedMethod;
                if (setMaterialCustomized == null) {
                    LogUtils.debug("VBlurUtils", "Method setBlurEffectCustomized is null");
                    callback.onBlurResult(false);
                    return;
                }
                try {
                    // Ten boxed values in parameter order: -1.0F twice, then 0 as Integer in the
                    // int slots and 0.0F as Float in the float slots. Method.invoke unwraps them
                    // to the declared primitives.
                    Object[] arguments = new Object[10];
                    arguments[0] = -1.0F;
                    arguments[1] = -1.0F;
                    Float firstValue = 0.0F;
                    Float secondValue = 0.0F;
                    Float thirdValue = 0.0F;
                    arguments[2] = zero;
                    arguments[3] = firstValue;
                    arguments[4] = zero;
                    arguments[5] = zero;
                    arguments[6] = secondValue;
                    arguments[7] = zero;
                    arguments[8] = thirdValue;
                    arguments[9] = zero;
                    setMaterialCustomized.invoke(this, arguments);
                    LogUtils.debug("VBlurUtils", "setBlurEffectCustomized success");
                    w_2.invokeHiddenMethod(this, "setMaterialForceUpdateBg", new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
                    // True is reported only if nothing in the try has thrown up to this point.
                    callback.onBlurResult(true);
                } catch (Exception exception) {
                    LogUtils.error("VBlurUtils", "invoke setMaterial error " + exception.getMessage());
                    callback.onBlurResult(false);
                }
                // Reached after the try whether the customised call succeeded or threw; a
                // materialAlpha of -1 skips setMaterialAlpha.
                float materialAlpha = blurParams.materialAlpha;
                if (materialAlpha != -1.0F) {
                    BlurUtils.setMaterialAlpha(this, materialAlpha);
                }
                return;
            }
            LogUtils.debug("VBlurUtils", "can not setBlurEffectCustomized");
            BlurUtils.clearMaterial(this);
            callback.onBlurResult(false);
            return;
        }
        if (debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "BlurLinearLayout-blurBackground-blurEnabled:" + this.blurEnabled + ",global blur enabled:" + BlurUtils.isSpaceSystemSupported() + ",view blur enabled:false");
        }
        // Values stored by setMaterial and setMaterialNightMode take effect only here, at the next
        // setBlurEnabled, attach or uiMode change.
        BlurUtils.setBlurEffect(this, this.material, null, this.blurEnabled, GlobalThemeUtils.isWholeGlobalThemeEnabled(getContext()), false, this.materialNightMode, new BlurResultCallback(this, 0));
    }

    public void setBlurResultCallback(BlurCallback callback) {
    }

    /**
     * Applies at once; passing 0 returns to the resource colour.
     */
    public void setCustomDividerColor(int color) {
        this.customDividerColor = color;
        this.applyDividerColor();
    }

    public void setDividerAlpha(float alpha) {
        // Clamps to the range 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. The paint is
        // rebuilt only when the clamped value differs from the stored one.
        float clampedAlpha = Math.min(1.0F, Math.max(alpha, 0.0F));
        if (LogUtils.debugEnabled) {
            LogUtils.debug("VBlurLinearLayout", "setDividerAlpha-alpha: " + clampedAlpha + ",mDividerAlpha:" + this.dividerAlpha);
        }
        if (clampedAlpha != this.dividerAlpha) {
            this.dividerAlpha = clampedAlpha;
            int dividerColor = this.customDividerColor;
            Color.alpha(dividerColor == 0 ? 0 : dividerColor);
            this.applyDividerColor();
        }
    }

    public void setDividerBottom(boolean dividerBottom) {
        this.dividerBottom = dividerBottom;
        // Only a redraw is needed, because the strip is painted in dispatchDraw over the existing
        // bounds.
        this.invalidate();
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        // Requests layout as well as a redraw after the height changes.
        this.requestLayout();
        this.invalidate();
    }

    public void setMaterial(int material) {
        this.material = material;
    }

    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    /**
     * Affects only walks that run after this call; children already processed are not visited
     * again.
     */
    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    /**
     * Read at the next setBlurEnabled call; the current material is left as it is until then.
     */
    public void setNeedCustomMaterial(boolean needCustomMaterial) {
        this.needCustomMaterial = needCustomMaterial;
    }

    protected VBlurLinearLayout() {
        super(null);
    }

    public VBlurLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.blurAlpha = 1.0F;
        // The divider height comes from the rom13_0 dimension, and the divider colour comes from
        // the setDividerAlpha call below.
        this.dividerHeight = getResources().getDimensionPixelSize(R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0);
        this.setDividerAlpha(1.0F);
        this.setWillNotDraw(false);
    }
}
