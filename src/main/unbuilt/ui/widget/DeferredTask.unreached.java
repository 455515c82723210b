// Parts of ui/widget/DeferredTask (src/main/java/ui/widget/DeferredTask.java) moved out of the build,
// unchanged: nothing in the build runs kinds 0, 1 or the header-fling default (only VivoComponentActivity
// creates a DeferredTask, with kind 2), and they need classes the tree lacks (ResultCallable, ResultPost,
// ResultCallback, ViewCallback, app.behavior.HeaderOffsetBehavior, obfuscated androidx.core.view and
// AppBarLayout internals). This file is outside every source root; the README names it.
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.e0_2;
import androidx.core.view.i0_2;
import app.behavior.HeaderOffsetBehavior;
import com.google.android.material.appbar.AppBarLayout;

/**
 * One Runnable serves several jobs: kind picks the branch in run, and target, payload and owner
 * hold different objects for each kind, cast back there.
 */
public final class DeferredTask implements Runnable {
    public DeferredTask() {
        this.kind = 0;
    }

    /**
     * Kind 1 keeps the view, the listener and the animator for run.
     */
    public DeferredTask(View view, i0_2 ignored, ViewCallback listener, ValueAnimator animator) {
        this.kind = 1;
        this.target = view;
        this.payload = listener;
        this.owner = animator;
    }

    public final void run() {
        switch (this.kind) {
            // Kind 0 runs the loader held in target, using null if it throws. It then posts a
            // ResultPost built from the callback in payload, the code 1 and that result, to the
            // Handler in owner.
            case 0: {
                Object entity;
                try {
                    ResultCallable loader = (ResultCallable) this.target;
                    entity = loader.call();
                } catch (Exception ignored) {
                    entity = null;
                }
                ResultPost message = new ResultPost((ResultCallback) this.payload, 1, entity);
                ((Handler) this.owner).post(message);
                return;
            }
            case 1: {
                ViewCallback listener = (ViewCallback) this.payload;
                // The listener is handed to e0_2.h for the view before the animator in owner
                // starts.
                e0_2.h((View) this.target, listener);
                ((ValueAnimator) this.owner).start();
                return;
            }
            // Here payload holds the header view, target the CoordinatorLayout and owner its
            // behavior. A null view or a behavior without a scroller ends the run.
            default: {
                View view = (View) this.payload;
                if (view != null) {
                    HeaderOffsetBehavior headerBehavior = (HeaderOffsetBehavior) this.owner;
                    if (headerBehavior.scroller != null) {
                        CoordinatorLayout parent = (CoordinatorLayout) this.target;
                        // While the scroller still moves, each frame sets the header offset to its
                        // current y and reposts this task, so it runs once per animation frame
                        // until the fling ends.
                        if (headerBehavior.scroller.computeScrollOffset()) {
                            headerBehavior.setHeaderOffset(parent, view, headerBehavior.scroller.getCurrY());
                            view.postOnAnimation(this);
                            return;
                        }
                        // After the last frame it calls C on the behavior, and then, if the bar's
                        // k flag is set, calls e with f of z(parent).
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
