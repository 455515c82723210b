/*
 * Hosts one app widget and drives the animated views inside it. After each update is applied,
 * initAnimViews walks the whole view tree and sorts views into two lists. Views implementing the
 * widget-base interface are called directly through onWidgetStateChange. Other views that
 * AnimationController recognizes are reached through invokeOnActive or its reflective Method
 * fields. setAnimWidgetActive, notifyWidgetState and getDeepShortcutData then work from those
 * lists without walking the tree again, and a frozen flag holds back drawing, layout and updates.
 */
package widget.host.view.anim;

import app.anim.AnimationController;

import launcher.LauncherManager;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.util.VivoLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AnimatedWidgetHostView extends AppWidgetHostView {
    private static final String TAG = "VivoAppWidgetHostView";

    /**
     * Views AnimationController recognizes that don't implement the widget-base interface; only
     * collectAnimViews fills it.
     */
    public ArrayList oldAnimViews;
    /**
     * Set to true by setAnimWidgetActive after a motion-0 notification; this class never clears
     * it.
     */
    public boolean animationStarted;
    public ArrayList animViews;
    /**
     * Passed to updateWidgetId on each interface widget during initAnimViews.
     */
    public int widgetId;
    /**
     * One-shot id remapping: the next initAnimViews reads it and then sets it to null, so it is
     * delivered once.
     */
    public Bundle oldNewWidgetIdMap;

    /**
     * While true, draw, requestLayout, descendant invalidation and updateAppWidget are all
     * skipped.
     */
    public boolean frozen;
    /**
     * Records whether updateAppWidget has run once; it decides how a null RemoteViews is treated.
     */
    public boolean initialized;
    public boolean providedChanged;

    /**
     * Depth-first walk that visits children before their parent and appends to both lists without
     * clearing them, so callers must clear first. A view implementing the interface goes only to
     * animViews, even if the controller would also recognize it. Example: a recognized group
     * holding two interface children yields animViews [child1, child2] and oldAnimViews [group].
     */
    public static void collectAnimViews(View view, ArrayList animViews, ArrayList oldAnimViews) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectAnimViews(group.getChildAt(i), animViews, oldAnimViews);
            }
        }
        if (view instanceof IVivoWidgetBase) {
            animViews.add((IVivoWidgetBase) view);
        } else if (AnimationController.getInstance().isBBKAnimWidgetBase(view)) {
            oldAnimViews.add(view);
        }
        Log.d(TAG, "getAnimViews " + animViews.size() + "; " + oldAnimViews.size() + "; " + view);
    }

    /**
     * Static entry point that runs the private recursive initializer on the given host for the
     * given subtree.
     */
    public static void initAnimViewsFor(AnimatedWidgetHostView appWidgetHostView, View view) {
        appWidgetHostView.setAnimViewsInit(view);
    }

    /**
     * Sends each view in the subtree the same initial activation that setAnimWidgetActive(0, -1,
     * true) sends. It walks the tree directly instead of using the collected lists and leaves
     * animationStarted untouched.
     */
    private void setAnimViewsInit(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setAnimViewsInit(group.getChildAt(i));
            }
        }
        if (view instanceof IVivoWidgetBase) {
            Bundle bundle = new Bundle();
            bundle.putInt("direction", -1);
            bundle.putInt("motion", 0);
            ((IVivoWidgetBase) view).onWidgetStateChange(10, bundle);
        } else {
            // This return ends only the call for the current view; the recursion above has already
            // handled its children.
            if (!AnimationController.getInstance().isBBKAnimWidgetBase(view)) {
                return;
            }
            AnimationController.getInstance().invokeOnActive(view, 0, -1);
        }
    }

    /**
     * Sends the old and new widget ids under state 4. oldNewWidgetIdMap must be non-null; a
     * missing key reads as 0. initAnimViews calls it for each collected view, so only the given
     * view is handled.
     */
    private void setOldNewWidgetMap(View view) {
        if (view instanceof IVivoWidgetBase) {
            Bundle bundle = new Bundle();
            bundle.putInt("old_widget_id", this.oldNewWidgetIdMap.getInt("old_widget_id"));
            bundle.putInt("new_widget_id", this.oldNewWidgetIdMap.getInt("new_widget_id"));
            VivoLog.d(TAG, "setOldNewWidgetMap IVivoWidgetBase old widget id " + this.oldNewWidgetIdMap.getInt("old_widget_id") + " new Widget id " + this.oldNewWidgetIdMap.getInt("new_widget_id"));
            ((IVivoWidgetBase) view).onWidgetStateChange(4, bundle);
            return;
        }
        // Reflective path: the controller's callback field is cast to a Method and invoked with
        // (view, 4, bundle). A null Method or a thrown exception is only logged, so one failing
        // view doesn't stop initAnimViews.
        if (AnimationController.getInstance().isBBKAnimWidgetBase(view)) {
            BaseBundle bundle = new Bundle();
            bundle.putInt("old_widget_id", this.oldNewWidgetIdMap.getInt("old_widget_id"));
            bundle.putInt("new_widget_id", this.oldNewWidgetIdMap.getInt("new_widget_id"));
            Method updateHandler = (Method) AnimationController.getInstance().callback;
            if (updateHandler == null) {
                VivoLog.d("BBKAnimWidgetBaseReflect", "onCommandLauncherToWidget method not found");
            } else {
                try {
                    updateHandler.invoke(view, 4, bundle);
                } catch (Exception e) {
                    VivoLog.d("BBKAnimWidgetBaseReflect", "onCommandLauncherToWidget error, " + view, e);
                }
            }
            return;
        }
    }

    /**
     * Rebuilds both lists from the whole subtree, including the host itself, then delivers the
     * widget id and any pending id remapping.
     */
    public final void initAnimViews() {
        ArrayList animViews = this.animViews;
        animViews.clear();
        ArrayList oldAnimViews = this.oldAnimViews;
        oldAnimViews.clear();
        collectAnimViews(this, animViews, oldAnimViews);
        Iterator it = animViews.iterator();
        while (it.hasNext()) {
            IVivoWidgetBase widget = (IVivoWidgetBase) it.next();
            // Every interface widget gets the current widgetId on each rebuild, whether or not a
            // remapping is pending.
            widget.updateWidgetId(this.widgetId);
            VivoLog.d(TAG, "widget id onChildViewAdded mOldNewWidgetIdMap " + this.oldNewWidgetIdMap);
            // Elements are typed as the interface, so only widgets that are also Views can be
            // passed to setOldNewWidgetMap.
            if (this.oldNewWidgetIdMap != null && (widget instanceof View)) {
                setOldNewWidgetMap((View) widget);
            }
        }
        Iterator oldViewIterator = oldAnimViews.iterator();
        while (oldViewIterator.hasNext()) {
            View view = (View) oldViewIterator.next();
            if (this.oldNewWidgetIdMap != null) {
                setOldNewWidgetMap(view);
            }
        }
        // Cleared after both loops, so the remapping goes out once; a later rebuild sends none
        // unless setOldNewWidgetIdMap is called again.
        this.oldNewWidgetIdMap = null;
        VivoLog.d(TAG, "initAnimViews: " + this.getAppWidgetInfo() + ";widgetId = " + this.getAppWidgetId() + ";anim view size " + animViews.size() + ";old anim view size " + oldAnimViews.size());
    }

    /**
     * The motion code only picks a log label in the switch; the behavior below depends on active,
     * motion and direction alone.
     */
    public final void setAnimWidgetActive(int motion, int direction, boolean active) {
        String motionDescription;
        String logPrefix = "setAnimWidgetActive:" + active + " ,motion=";
        AnimationController.getInstance().getClass();
        switch (motion) {
            case 0:
                motionDescription = "MOTION_INIT";
                break;
            case 1:
                motionDescription = "MOTION_SCREEN_UNLOCK";
                break;
            case 2:
                motionDescription = "MOTION_SCROLL_STOP";
                break;
            case 3:
                motionDescription = "MOTION_SORT_STOP";
                break;
            case 4:
                motionDescription = "MOTION_WINDOW_RESUME";
                break;
            case 5:
            default:
                // Codes other than 0 to 4 and 6 to 9 fall through here. Unlisted values are logged
                // as the number.
                switch (motion) {
                    case 700:
                        motionDescription = "WIDGET_INIT_BUNDLE_COMMAND";
                        break;
                    case 710:
                        motionDescription = "HOST_LOADING_BUNDLE_COMMAND";
                        break;
                    case 720:
                        motionDescription = "WIDGET_HOST_VISIBLE_COMMAND";
                        break;
                    case 730:
                        motionDescription = "WIDGET_SKIP_DETECT_COMMAND";
                        break;
                    case 740:
                        motionDescription = "WIDGET_DEBUG_DETECT_COMMAND";
                        break;
                    case 741:
                    case 742:
                    case 743:
                    case 744:
                    case 745:
                    case 746:
                    case 747:
                    case 748:
                    case 749:
                    default:
                        motionDescription = String.valueOf(motion);
                        break;
                    case 1000:
                        motionDescription = "WIDGET_FORCE_UPDATE_COMMAND";
                        break;
                }
                break;
            case 6:
                motionDescription = "MOTION_SCROLL_START";
                break;
            case 7:
                motionDescription = "MOTION_SORT_START";
                break;
            case 8:
                motionDescription = "MOTION_WINDOW_PAUSE";
                break;
            case 9:
                motionDescription = "MOTION_SCREEN_LOCK";
                break;
        }
        VivoLog.d(TAG, logPrefix + motionDescription + " ,direction=" + direction + " ,widget is " + this.getAppWidgetInfo());
        // This reduces to an active motion 4 while the keyguard is locked. For example,
        // active=true, motion=4 and a locked keyguard return before any view is told.
        if (active && motion != 0 && motion == 4 && LauncherManager.getInstance().keyguardManager.isKeyguardLocked()) {
            VivoLog.i(TAG, "motion_window_resume, keyGuard locked, disallow");
            VivoLog.d(TAG, "disallow");
            return;
        }
        ArrayList animViews = this.animViews;
        // Returns early only when both lists are empty; if just one list has entries, the loop
        // over the other does nothing.
        if (animViews.size() > 0 || this.oldAnimViews.size() > 0) {
            Iterator it = this.oldAnimViews.iterator();
            while (it.hasNext()) {
                View view = (View) it.next();
                AnimationController controller = AnimationController.getInstance();
                // Active calls go through the controller. Inactive calls invoke its pendingUpdates
                // Method reflectively with the view and motion only, so direction is not passed.
                if (active) {
                    controller.invokeOnActive(view, motion, direction);
                } else {
                    Method updateHandler = (Method) controller.pendingUpdates;
                    if (updateHandler == null) {
                        VivoLog.d("BBKAnimWidgetBaseReflect", "onInactive method not found");
                    } else {
                        try {
                            updateHandler.invoke(view, motion);
                        } catch (Exception e) {
                            VivoLog.d("BBKAnimWidgetBaseReflect", "onInactive error, " + view, e);
                        }
                    }
                }
            }
            // One Bundle is shared by every interface widget; active sends state 10, as
            // setAnimViewsInit does, and inactive sends 11.
            Bundle bundle = new Bundle();
            bundle.putInt("direction", direction);
            bundle.putInt("motion", motion);
            Iterator widgetIterator = animViews.iterator();
            while (widgetIterator.hasNext()) {
                IVivoWidgetBase widget = (IVivoWidgetBase) widgetIterator.next();
                widget.onWidgetStateChange(active ? 10 : 11, bundle);
            }
            // animationStarted is set for motion 0 whether active or inactive, but only when at
            // least one view was collected.
            if (motion == 0) {
                this.animationStarted = true;
                return;
            }
            return;
        }
        VivoLog.d(TAG, "setAnimWidgetActive anim size = 0, so return");
    }

    /**
     * Only interface widgets get the event; views in oldAnimViews are not notified.
     */
    public final void notifyWidgetState(int event, Bundle bundle) {
        ArrayList animViews = this.animViews;
        if (animViews != null) {
            Iterator it = animViews.iterator();
            while (it.hasNext()) {
                IVivoWidgetBase widget = (IVivoWidgetBase) it.next();
                widget.onWidgetStateChange(event, bundle);
            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Empty body: window focus changes are passed neither to super nor to children.
     */
    @Override
    public final void dispatchWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * While frozen, super.draw is skipped, so neither this view nor its children paint in that
     * pass.
     */
    @Override
    public final void draw(Canvas canvas) {
        VivoLog.d(TAG, "frozen draw:  " + this.frozen);
        if (this.frozen) {
            return;
        }
        super.draw(canvas);
    }

    /**
     * Invalidates only on a change from frozen to unfrozen; freezing, or setting the same value
     * again, does not. Example: with frozen=true, setFrozen(false) gives needsInvalidate=true and
     * one invalidate().
     */
    public final void setFrozen(boolean newFrozen) {
        VivoLog.d(TAG, "enableFrozen " + newFrozen + ";old frozen state " + this.frozen);
        boolean needsInvalidate = newFrozen != this.frozen;
        this.frozen = newFrozen;
        if (!newFrozen && needsInvalidate) {
            invalidate();
        }
    }

    /**
     * Collects non-null shortcut strings, interface widgets first, then the other views through
     * the controller's updates Method invoked with no arguments. A missing Method or a failed call
     * skips only that view.
     */
    public List<String> getDeepShortcutData() {
        List<String> result = new ArrayList<String>();
        VivoLog.d(TAG, "getDeepShortcutData mAnimViews " + this.animViews.size() + ";mOldAnimWidgets " + this.oldAnimViews.size());
        ArrayList animViews = this.animViews;
        if (animViews != null) {
            Iterator it = animViews.iterator();
            while (it.hasNext()) {
                IVivoWidgetBase widget = (IVivoWidgetBase) it.next();
                String data = widget.getWidgetDeepShortcutsData();
                if (data != null) {
                    result.add(data);
                }
            }
        }
        ArrayList oldAnimWidgets = this.oldAnimViews;
        if (oldAnimWidgets != null) {
            Iterator oldViewIterator = oldAnimWidgets.iterator();
            while (oldViewIterator.hasNext()) {
                View oldView = (View) oldViewIterator.next();
                AnimationController controller = AnimationController.getInstance();
                String shortcutData = null;
                Method updateHandler = (Method) controller.updates;
                if (updateHandler == null) {
                    VivoLog.d("BBKAnimWidgetBaseReflect", "getWidgetDeepShortcutsData method not found");
                } else {
                    try {
                        shortcutData = (String) updateHandler.invoke(oldView);
                    } catch (Exception e) {
                        VivoLog.d("BBKAnimWidgetBaseReflect", "getWidgetDeepShortcutsData error, " + oldView, e);
                    }
                }
                if (shortcutData != null) {
                    result.add(shortcutData);
                }
            }
        }
        return result;
    }

    @Override
    public View getDefaultView() {
        // Logged at error level with the widget info, then the platform default is returned
        // unchanged; getErrorView does the same.
        VivoLog.e(TAG, "getDefaultView " + this.getAppWidgetInfo());
        return super.getDefaultView();
    }

    @Override
    public View getErrorView() {
        VivoLog.e(TAG, "getErrorView " + this.getAppWidgetInfo());
        return super.getErrorView();
    }

    public Bundle getOldNewWidgetIdMap() {
        return this.oldNewWidgetIdMap;
    }

    @Override
    public final void onDescendantInvalidated(View child, View target) {
        // Dropped while frozen and not replayed later; setFrozen(false) only calls invalidate().
        if (this.frozen) {
            return;
        }
        super.onDescendantInvalidated(child, target);
    }

    @Override
    public final void requestLayout() {
        // Layout requests are likewise dropped while frozen; nothing in this class requests layout
        // again after unfreezing.
        if (this.frozen) {
            return;
        }
        super.requestLayout();
    }

    public void setOldNewWidgetIdMap(Bundle bundle) {
        this.oldNewWidgetIdMap = bundle;
    }

    @Override
    public final void updateAppWidget(RemoteViews remoteViews) {
        String TAG = "VivoAppWidgetHostView";
        StringBuilder sb = new StringBuilder("updateAppWidget, remoteViews ");
        sb.append(remoteViews);
        sb.append(";frozen ");
        sb.append(this.frozen);
        sb.append(";init ");
        sb.append(this.initialized);
        sb.append(";provided changed ");
        sb.append(this.providedChanged);
        Log.d(TAG, sb.toString());
        // A null RemoteViews is ignored on the first call, and while providedChanged is set, which
        // clears it; otherwise null goes to super like any update. Example: a first null only sets
        // initialized; a second null with providedChanged false reaches
        // super.updateAppWidget(null).
        if (remoteViews == null) {
            if (this.initialized == false) {
                this.initialized = true;
                return;
            } else {
                if (this.providedChanged) {
                    this.providedChanged = false;
                    return;
                }
            }
        }
        this.initialized = true;
        // A frozen host drops the update entirely; it is not stored for reapplying on unfreeze.
        if (this.frozen) {
            return;
        }
        // If super throws, initAnimViews is skipped and the lists keep their previous contents;
        // either failure is only logged.
        try {
            super.updateAppWidget(remoteViews);
            initAnimViews();
        } catch (Exception e) {
            VivoLog.e(TAG, "updateAppWidget exception : " + e);
        }
    }

    /**
     * Both lists are created here, and initAnimViews and setAnimWidgetActive rely on that because
     * they use them without null checks.
     */
    public AnimatedWidgetHostView(Context context) {
        super(context);
        animViews = new ArrayList();
        oldAnimViews = new ArrayList();
    }
}
