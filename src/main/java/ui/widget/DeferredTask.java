package ui.widget;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.e0_2;
import androidx.core.view.i0_2;

import app.behavior.HeaderOffsetBehavior;
import app.responsive.ResponsiveViewUtils;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.VivoComponentActivity;
import com.evmerel.widget.common.util.VivoLog;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Iterator;

import vivo_do.vivo_if.vivo_if.vivo_do.vivo_goto;

/**
 * Runs one of four jobs picked by kind. owner, target and payload are cast to different types in
 * each branch, so a constructor must fill them to match the branch that run() will take.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public Object owner;
    public Object target;
    public Object payload;

    public DeferredTask() {
        this.kind = 0;
    }

    public DeferredTask(Object owner, Object target, Object payload, int base) {
        this.kind = base;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Sets kind 1: target is the view, payload the listener and owner the animator. The i0_2
     * argument is not stored.
     */
    public DeferredTask(View view, i0_2 ignored, ViewCallback listener, ValueAnimator animator) {
        this.kind = 1;
        this.target = view;
        this.payload = listener;
        this.owner = animator;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object entity;
                try {
                    // For kind 0, any exception from the loader is swallowed and delivered as a
                    // null result, so the callback must accept null.
                    ResultCallable loader = (ResultCallable) this.target;
                    entity = loader.call();
                } catch (Exception ignored) {
                    entity = null;
                }
                // The result is posted to the owner Handler, so the callback runs on that
                // handler's thread and not on the thread running this task.
                ResultPost message = new ResultPost((ResultCallback) this.payload, 1, entity);
                ((Handler) this.owner).post(message);
                return;
            }
            case 1: {
                ViewCallback listener = (ViewCallback) this.payload;
                e0_2.h((View) this.target, listener);
                ((ValueAnimator) this.owner).start();
                return;
            }
            case 2: {
                VivoComponentActivity activity = (VivoComponentActivity) this.owner;
                // For kind 2, nothing happens when the activity has no widget host.
                if (VivoComponentActivity.vivo_new(activity) != null) {
                    vivo_goto widgetHost = VivoComponentActivity.vivo_new(activity);
                    widgetHost.getClass();
                    StringBuilder builder = ResponsiveViewUtils.newBuilder("onWidgetColorChange mAnimViews ");
                    ArrayList animViews = widgetHost.c;
                    VivoLog.d("VivoAppWidgetHostView", builder.append(animViews.size()).toString());
                    Iterator iterator = animViews.iterator();
                    // One bundle is shared by all widgets; it is created lazily when none was given.
                    Bundle bundle = (Bundle) this.payload;
                    while (iterator.hasNext()) {
                        IVivoWidgetBase vivoWidget = (IVivoWidgetBase) iterator.next();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // The key is written again on every pass, so a bundle passed in by the
                        // caller has any earlier color_suggested value replaced.
                        bundle.putString("color_suggested", (String) this.target);
                        vivoWidget.onWidgetStateChange(30, bundle);
                    }
                    return;
                }
                return;
            }
            // Every kind other than 0, 1 and 2 runs as one header fling step. A null payload or a
            // null scroller ends it without doing anything.
            default: {
                View view = (View) this.payload;
                if (view != null) {
                    HeaderOffsetBehavior headerBehavior = (HeaderOffsetBehavior) this.owner;
                    if (headerBehavior.scroller != null) {
                        CoordinatorLayout parent = (CoordinatorLayout) this.target;
                        // While the scroller still moves, its current Y is applied and this task
                        // is reposted for the next animation frame. This repeats until
                        // computeScrollOffset returns false.
                        if (headerBehavior.scroller.computeScrollOffset()) {
                            headerBehavior.setHeaderOffset(parent, view, headerBehavior.scroller.getCurrY());
                            view.postOnAnimation(this);
                            return;
                        }
                        // This is reached only after the scroll ends, and it requires owner to be
                        // an AppBarLayout.BaseBehavior and payload to be an AppBarLayout.
                        AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) headerBehavior;
                        baseBehavior.C(parent, (AppBarLayout) view);
                        AppBarLayout appBarLayout = (AppBarLayout) view;
                        if (appBarLayout.k) {
                            appBarLayout.e(appBarLayout.f(AppBarLayout.BaseBehavior.z(parent)));
                        }
                    }
                }
                return;
            }
        }
    }
}
