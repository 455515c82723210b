/*
 * Abstract base for show and hide animations. It holds the running Animator, start and end alpha
 * and scale, position, container size and the two specs. Subclasses build the AnimatorSets and
 * supply the transform, progress, location and lifecycle hooks. Static fields keep Material theme
 * attribute ids for durations and easing.
 */
package app.transition;

import helper.AnimatorHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Matrix;

import com.google.android.material.R;

import easing.Easing;

import spec.AnimationDefaults;
import spec.AnimationSpec;

import java.util.ArrayList;

public abstract class MotionAnimator {
    /**
     * These four hold attribute resource ids, not durations or interpolators; a theme must resolve
     * them before use.
     */
    public static final int motionDurationLong;
    public static final int emphasizedInterpolator;
    public static final int motionDurationMedium;
    public static final int emphasizedAccelerateInterpolator;
    public Animator animator;
    public float startAlpha;
    public float startScale;
    public float endScale;
    public float currentX;
    public float currentY;
    public AnimatorHelper helper;
    public int containerWidth;
    public int containerHeight;
    public boolean enabled;
    public AnimationSpec showSpec;
    public AnimationSpec hideSpec;
    public ArrayList listeners;
    /**
     * listeners, animators and pendingActions all start null, so code that adds to them must
     * create the list first.
     */
    public ArrayList animators = null;
    public ArrayList pendingActions = null;
    public PreDrawListener preDrawListener;

    static {
        // Reads the default easing so that its holder class gets initialized.
        Easing easing = AnimationDefaults.defaultEasing;
        motionDurationLong = R.attr.motionDurationLong2;
        emphasizedInterpolator = R.attr.motionEasingEmphasizedInterpolator;
        motionDurationMedium = R.attr.motionDurationMedium1;
        emphasizedAccelerateInterpolator = R.attr.motionEasingEmphasizedAccelerateInterpolator;
    }

    public abstract void applyTransform(float scale, Matrix matrix);

    /**
     * Show takes a full spec, while hide takes its duration and easing as two int ids.
     */
    public abstract AnimatorSet createShowAnimator(AnimationSpec spec, float alpha, float scale, float matrixScale);

    public abstract AnimatorSet createHideAnimator(float alpha, float scale, float matrixScale, int durationAttr, int easingAttr);

    public abstract float getProgress();

    public abstract void onStart();

    public abstract void onEnd();

    public abstract void getLocation(int[] location);

    public abstract void setTranslation(float x, float y, float z);

    public abstract void onCancel();

    public abstract void onReset();
}
