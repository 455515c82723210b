/*
 * Paints a rounded-rectangle ripple band over this ImageView's image with one shared Paint. It
 * hands out unstarted animators that drive either the whole view's alpha and scale, or the band's
 * radius and paint alpha. Ripple animators scale paint alpha by rippleMaxAlpha, so
 * setRippleMaxAlpha must run before they play or the band stays at alpha 0. Every update listener
 * writes fields and calls invalidate(), and onDraw reads radius, the centre fields and
 * animStartPosition to place the band.
 */
package com.vivo.minscreen_sdk.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

public class CustomRippleView extends ImageView {

    /* ripple */
    /**
     * 水波纹半径
     **/
    private float radius;
    /**
     * Centre of the band in the parent's coordinates; onDraw subtracts getLeft()/getTop() to
     * convert it to this view's own coordinates.
     */
    private float centerX;
    private float centerY;
    /**
     * 水波纹最大高亮透明度
     **/
    private int rippleMaxAlpha;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 是否以 centerX/centerY 为中心绘制水波纹
     **/
    private boolean animStartPosition;
    /**
     * Upper bound for the band radius. getNarrowAnimator sets it to half the longer side, and
     * setRadius sets it to the distance from the centre to the farthest corner.
     */
    private float maxRadius;

    public CustomRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObjectAnimator getAppearAnimator() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animator.setDuration(600);
        return animator;
    }

    public ObjectAnimator getAppearAnimatorWhenGestureChange() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animator.setDuration(300);
        return animator;
    }

    /**
     * No duration is set, so the ValueAnimator default of 300 ms applies unless the caller sets
     * one.
     */
    public ObjectAnimator getClickAppearAnimator() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f));
        return animator;
    }

    public ObjectAnimator getClickDisappearAnimator() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f));
        return animator;
    }

    public ObjectAnimator getDisappearAnimator() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        animator.setDuration(500);
        return animator;
    }

    public ObjectAnimator getDisappearAnimatorWhenGestureChange() {
        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, viewAlpha);
        animator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animator.setDuration(300);
        return animator;
    }

    public Animator getGestureRippleDisappearAnimator() {
        // Fades only the ripple paint, from rippleMaxAlpha to 0, leaving the view's own alpha and
        // the band radius unchanged.
        ValueAnimator lowAnim = ValueAnimator.ofFloat(1f, 0f);
        lowAnim.setDuration(300);
        lowAnim.setInterpolator(new PathInterpolator(0.3f, 0, 0.7f, 1));
        lowAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            paint.setAlpha((int) (rippleMaxAlpha * progress));
            invalidate();
        });
        return lowAnim;
    }

    public Animator getGestureRippleHeightLightAnimator() {
        // Setting the radius to the longer side makes the band overflow both ends. A 200x80 view
        // gets radius 200 and a band from -100 to 300, clipped to 0..200, so the whole view lights
        // up as alpha rises.
        radius = Math.max(getWidth(), getHeight());
        ValueAnimator lowAnim = ValueAnimator.ofFloat(0f, 1f);
        lowAnim.setDuration(300);
        lowAnim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        lowAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            paint.setAlpha((int) (rippleMaxAlpha * progress));
            invalidate();
        });
        return lowAnim;
    }

    public Animator getGestureRippleLowLightAnimator() {
        radius = Math.max(getWidth(), getHeight());
        ValueAnimator lowAnim = ValueAnimator.ofFloat(1f, 0f);
        lowAnim.setDuration(300);
        lowAnim.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        lowAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            paint.setAlpha((int) (rippleMaxAlpha * progress));
            invalidate();
        });
        return lowAnim;
    }

    public Animator getNarrowAnimator() {
        AnimatorSet narrowAnimatorSet = new AnimatorSet();

        PropertyValuesHolder viewAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.8f);
        PropertyValuesHolder alphaScaleX = PropertyValuesHolder.ofFloat(
                "scaleX", 1f, 0.9f);
        PropertyValuesHolder alphaScaleY = PropertyValuesHolder.ofFloat(
                "scaleY", 1f, 0.9f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                this, viewAlpha, alphaScaleX, alphaScaleY);
        scaleAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.f));

        // Integer division happens before the float conversion. For a 200x80 view, minRadius is
        // 80/3 = 26 and maxRadius is 200/2 = 100, so the band grows from 26 to 100.
        final float minRadius = Math.min(getWidth(), getHeight()) / 3;
        maxRadius = Math.max(getWidth(), getHeight()) / 2;
        ValueAnimator rippleRadiusAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleRadiusAnimator.setInterpolator(new PathInterpolator(0.2f, 0.2f, 0.3f, 1));
        // The listener reads the maxRadius field on every frame, so a setRadius call during the
        // animation moves the end point.
        rippleRadiusAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            radius = minRadius + (maxRadius - minRadius) * progress;
            invalidate();
        });

        // Ripple alpha goes from 30% to 80% of the maximum. With setRippleMaxAlpha(0.4f) the
        // maximum is 102, so the end alpha is (int)(102 * 0.8) = 81.
        ValueAnimator lowAnim = ValueAnimator.ofFloat(0.3f, 0.8f);
        lowAnim.setInterpolator(new PathInterpolator(0.26f, 0.8f, 0.2f, 1));
        lowAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            paint.setAlpha((int) (rippleMaxAlpha * progress));
            invalidate();
        });
        // The three animators have no ordering between them, so all start together.
        // setDuration(400) overrides each child's duration, and the 200 ms delay holds back the
        // whole set.
        narrowAnimatorSet.playTogether(scaleAnimator);
        narrowAnimatorSet.playTogether(rippleRadiusAnimator);
        narrowAnimatorSet.playTogether(lowAnim);
        narrowAnimatorSet.setDuration(400);
        narrowAnimatorSet.setStartDelay(200);
        return narrowAnimatorSet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Corner radius is half the shorter side, and the band always spans the full short axis,
        // so its ends round into semicircles.
        int radiusW = Math.min(width, height) / 2;
        // The band stretches along the longer axis; a square view takes the horizontal branch.
        if (width >= height) {
            if (animStartPosition) {
                canvas.drawRoundRect(centerX - getLeft() - radius, 0,
                        centerX - getLeft() + radius, height, radiusW, radiusW, paint);
            } else {
                canvas.drawRoundRect(width / 2 - radius, 0,
                        width / 2 + radius, height, radiusW, radiusW, paint);
            }
        } else {
            if (animStartPosition) {
                canvas.drawRoundRect(0, centerY - getTop() - radius,
                        width, centerY - getTop() + radius, radiusW, radiusW, paint);
            } else {
                canvas.drawRoundRect(0, (height / 2) - radius,
                        width, (height / 2) + radius, radiusW, radiusW, paint);
            }
        }
    }

    public void setRadius(float mRadius) {
        radius = mRadius;
        // Example: in a 200x80 view with the centre at local 50,20, maxDx = 150 and maxDy = 60, so
        // maxRadius = sqrt(22500 + 3600) ≈ 161.6.
        float dx = centerX - getLeft();
        float dy = centerY - getTop();
        float maxDx = Math.max(getWidth() - dx, dx);
        float maxDy = Math.max(getHeight() - dy, dy);
        maxRadius = (float) Math.sqrt(maxDx * maxDx + maxDy * maxDy);
        invalidate();
    }

    public void setRippleMaxAlpha(float maxAlpha) {
        // Converts a 0..1 fraction to a paint alpha: 0.4f gives 102. Running ripple animators pick
        // it up on their next update.
        rippleMaxAlpha = (int) (255 * maxAlpha);
    }

    public void setRippleViewAlpha(float alpha) {
        // Sets paint alpha directly, bypassing rippleMaxAlpha; the next ripple animator update
        // overwrites it.
        paint.setAlpha((int) (255 * alpha));
        invalidate();
    }

    public void setRippleViewAnimStartPosition(boolean start) {
        animStartPosition = start;
    }
}
