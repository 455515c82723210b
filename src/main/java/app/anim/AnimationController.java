package app.anim;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.evmerel.widget.common.util.VivoLog;
import com.torviria.widget.toolbar.ButtonAnimListener;
import com.torviria.widget.toolbar.TransitionConfig;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;

public final class AnimationController {
    // Role of this instance: 0 widget reflection, 1 font request, 2 adapter updates, 3 toolbar animation
    public final int kind;
    /**
     * Each constructor stores different objects in these untyped fields, so every cast must match
     * kind.
     */
    public Object owner;
    public Object pool;
    public Object pendingUpdates;
    public Object updates;
    public Object callback;
    public static volatile AnimationController instance;

    /**
     * A missing class or method stops the lookup at that step, leaving that field and the later
     * ones null. Callers test for null before use.
     */
    public AnimationController() {
        kind = 0;
        try {
            owner = Class.forName("com.vivo.common.widget.BBKAnimWidgetBase");
            pool = ((Class) owner).getMethod("onActive", int.class, int.class);
            pendingUpdates = ((Class) owner).getMethod("onInactive", int.class);
            updates = ((Class) owner).getMethod("getWidgetDeepShortcutsData");
            callback = ((Class) owner).getMethod("onCommandLauncherToWidget", int.class, Bundle.class);
            VivoLog.d(TAG, "init onActive success " + (pool == null)
                    + ";onInactive success " + (pendingUpdates == null)
                    + ";getWidgetDeepShortcutsData success " + (updates == null)
                    + ";mOnCommandLauncherToWidgetMethod success " + (callback == null));
        } catch (Exception e) {
            VivoLog.d(TAG, "instance BBKAnimWidgetBaseReflect error", e);
        }
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static AnimationController getInstance() {
        if (instance == null) {
            synchronized (AnimationController.class) {
                if (instance == null) {
                    instance = new AnimationController();
                }
            }
        }
        return instance;
    }

    /**
     * True for instances of the reflected class or its subclasses. False when that class was not
     * found or view is null.
     */
    public boolean isBBKAnimWidgetBase(View view) {
        if (owner == null) {
            VivoLog.d(TAG, "isBBKAnimWidgetBase, BBkAnimWidgetBase not found");
            return false;
        }
        try {
            if (view != null) {
                return ((Class) owner).isAssignableFrom(view.getClass());
            } else {
                return false;
            }
        } catch (Exception e) {
            VivoLog.d(TAG, "isBBKAnimWidgetBase error", e);
            return false;
        }
    }

    /**
     * Does nothing when the method was not found. Errors from the call are logged, not thrown.
     */
    public void invokeOnActive(View BBKAnimWidgetBase, int hostCategory, int displayId) {
        if (pool == null) {
            VivoLog.d(TAG, "onActive method not found");
            return;
        }
        try {
            ((Method) pool).invoke(BBKAnimWidgetBase, hostCategory, displayId);
        } catch (Exception e) {
            VivoLog.d(TAG, "onActive error, " + BBKAnimWidgetBase, e);
        }
    }

    private static final String TAG = "BBKAnimWidgetBaseReflect";

    /**
     * Removing before adding keeps a listener from being registered twice when this runs on every
     * show or hide. Does nothing if either argument is null.
     */
    public static void bindListeners(ValueAnimator animator, ButtonAnimListener listener) {
        if (null == animator || null == listener) {
            return;
        }
        animator.removeListener(listener);
        animator.removeUpdateListener(listener);
        animator.removePauseListener(listener);
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.addPauseListener(listener);
    }

    /**
     * In toolbar mode the fields hold animators. For show, pendingUpdates fades in and pool fades
     * out, and callback and updates do the reverse for hide. Both show animators are created
     * together on first use.
     */
    public void startShow(boolean isFirst) {
        TransitionConfig animConfig = (TransitionConfig) owner;
        if (pendingUpdates == null) {
            pendingUpdates = new ValueAnimator();
            ((ValueAnimator) pendingUpdates).setInterpolator(animConfig.showSecondInterpolator);
            pool = new ValueAnimator();
            ((ValueAnimator) pool).setInterpolator(animConfig.showFirstInterpolator);
        }

        ((ValueAnimator) pendingUpdates).setStartDelay(isFirst ? animConfig.showStartDelay : 0);
        ((ValueAnimator) pendingUpdates).setDuration(animConfig.showSecondDuration);
        bindListeners((ValueAnimator) pendingUpdates, animConfig.showSecondListener);
        ((ValueAnimator) pool).setStartDelay(0);
        ((ValueAnimator) pool).setDuration(animConfig.showFirstDuration);
        bindListeners((ValueAnimator) pool, animConfig.showFirstListener);
        float realAlpha = 0.0f;
        // If the hide fade is still running, this fade starts from its current alpha and cancels
        // it, so the view does not jump. The cast relies on the "alpha" holder set in startHide.
        if (callback != null && ((ValueAnimator) callback).isRunning()) {
            realAlpha = (float) ((ValueAnimator) callback).getAnimatedValue("alpha");
            ((ValueAnimator) callback).cancel();
        }
        ((ValueAnimator) pendingUpdates).setValues(PropertyValuesHolder.ofFloat("alpha", realAlpha, 1.0f));
        ((ValueAnimator) pendingUpdates).start();
        realAlpha = 1.0f;
        if (updates != null && ((ValueAnimator) updates).isRunning()) {
            realAlpha = (float) ((ValueAnimator) updates).getAnimatedValue("alpha");
            ((ValueAnimator) updates).cancel();
        }
        ((ValueAnimator) pool).setValues(PropertyValuesHolder.ofFloat("alpha", realAlpha, 0.0f));
        ((ValueAnimator) pool).start();
    }

    /**
     * Mirror of startShow: callback fades to 0, and updates fades back to 1 after its start delay.
     */
    public void startHide() {
        TransitionConfig animConfig = (TransitionConfig) owner;
        if (updates == null) {
            callback = new ValueAnimator();
            ((ValueAnimator) callback).setInterpolator(animConfig.hideFirstInterpolator);
            updates = new ValueAnimator();
            ((ValueAnimator) updates).setInterpolator(animConfig.hideSecondInterpolator);
        }

        ((ValueAnimator) callback).setStartDelay(0);
        ((ValueAnimator) callback).setDuration(animConfig.hideFirstDuration);
        bindListeners((ValueAnimator) callback, animConfig.hideFirstListener);
        ((ValueAnimator) updates).setStartDelay(animConfig.hideStartDelay);
        ((ValueAnimator) updates).setDuration(animConfig.hideSecondDuration);
        bindListeners((ValueAnimator) updates, animConfig.hideSecondListener);
        float realAlpha = 1.0f;
        // Picks up from a running show fade, as startShow does for a hide.
        if (pendingUpdates != null && ((ValueAnimator) pendingUpdates).isRunning()) {
            realAlpha = (float) ((ValueAnimator) pendingUpdates).getAnimatedValue("alpha");
            ((ValueAnimator) pendingUpdates).cancel();
        }
        ((ValueAnimator) callback).setValues(PropertyValuesHolder.ofFloat("alpha", realAlpha, 0.0f));
        ((ValueAnimator) callback).start();
        realAlpha = 0.0f;
        if (pool != null && ((ValueAnimator) pool).isRunning()) {
            realAlpha = (float) ((ValueAnimator) pool).getAnimatedValue("alpha");
            ((ValueAnimator) pool).cancel();
        }
        ((ValueAnimator) updates).setValues(PropertyValuesHolder.ofFloat("alpha", realAlpha, 1.0f));
        ((ValueAnimator) updates).start();
    }
    /**


    /**
     * Authority, package and certificates must be non-null or requireNonNull throws, while query
     * may be null. owner joins the three strings, so "a", "b", "q" give "a-b-q", and a null query
     * gives "a-b-null".
     */
    public AnimationController(String providerAuthority,String providerPackage,String query,List certificates) {
        this.kind = 1;
        this.pool = Objects.requireNonNull(providerAuthority);
        this.pendingUpdates = Objects.requireNonNull(providerPackage);
        this.updates = query;
        this.callback = Objects.requireNonNull(certificates);
        this.owner=providerAuthority+"-"+providerPackage+"-"+query;
    }
    /**
     * Animators are created lazily by startShow and startHide.
     */
    public AnimationController(TransitionConfig listener){
        this.kind = 3;
        this.owner=listener;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + (String) pool +
                        ", mProviderPackage: " + (String) pendingUpdates +
                        ", mQuery: " + (String) updates +
                        ", mCertificates:");

                // Each certificate entry must be a List of byte[]. The raw List taken by the
                // constructor is not checked until here.
                List<List<byte[]>> certificates = (List<List<byte[]>>) callback;
                for (int i = 0; i < certificates.size(); i++) {
                    sb.append(" [");
                    List<byte[]> set = certificates.get(i);
                    for (int j = 0; j < set.size(); j++) {
                        sb.append(" \"");
                        byte[] array = set.get(j);
                        // Base64.DEFAULT ends each encoding with a line break, so the output spans
                        // several lines.
                        String s = Base64.encodeToString(array, Base64.DEFAULT);
                        sb.append(s);
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: " + 0);
                return sb.toString();
            }
            // Other kinds use Object's default string.
            default:
                return super.toString();
        }
    }


}
