package app.anim;

import ui.shape.CompatDelegate;

import recycler.UpdateCallback;
import recycler.UpdateOp;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.core.util.b_2;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.common.util.VivoLog;
import com.torviria.widget.toolbar.d;
import com.torviria.widget.toolbar.e;

import java.lang.reflect.Method;
import java.util.ArrayList;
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
     * Adapter-update mode. updates holds ops applied through addUpdate, and pendingUpdates holds
     * ops applied only when dispatchUpdates runs.
     */
    public AnimationController(UpdateCallback callback) {
        kind = 2;
        pool = new b_2(30);
        pendingUpdates = new ArrayList<UpdateOp>();
        updates = new ArrayList<UpdateOp>();
        this.callback = callback;
        owner = new CompatDelegate(9, this);
    }

    /**
     * Removing before adding keeps a listener from being registered twice when this runs on every
     * show or hide. Does nothing if either argument is null.
     */
    public static void bindListeners(ValueAnimator animator, d listener) {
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

    public boolean hasPendingAnimations() {
        return ((ArrayList<UpdateOp>) pendingUpdates).size() > 0;
    }


    // Op types: 1 add, 2 remove, 4 update, 8 move
    public int applyUpdatesToPosition(int position, int updateOp) {
        // Walks the postponed updates newest first. It maps position back past each one and shifts
        // those ops for the item being added (1) or removed (2). For example, a stored add at 2 of
        // 3 items turns position 7 into 4, and a stored add at 10 seen for a removal at 5 moves to
        // 9.
        final ArrayList<UpdateOp> updates = (ArrayList<UpdateOp>) this.updates;
        for (int i = updates.size() - 1; i >= 0; --i) {
            final UpdateOp op = updates.get(i);
            // For a move, positionStart is the source and itemCount the target, so tmp and end are
            // the lower and higher of the two.
            if (op.type == 8) {
                int tmp;
                if (op.positionStart < op.itemCount) {
                    tmp = op.positionStart;
                } else {
                    tmp = op.itemCount;
                }
                int end;
                if (op.positionStart < op.itemCount) {
                    end = op.itemCount;
                } else {
                    end = op.positionStart;
                }
                if (position >= tmp && position <= end) {
                    if (tmp == op.positionStart) {
                        if (updateOp == 1) {
                            op.itemCount++;
                        } else if (updateOp == 2) {
                            op.itemCount--;
                        }
                        position++;
                    } else {
                        if (updateOp == 1) {
                            op.positionStart++;
                        } else if (updateOp == 2) {
                            op.positionStart--;
                        }
                        position--;
                    }
                } else if (position < op.positionStart) {
                    if (updateOp == 1) {
                        op.positionStart++;
                        op.itemCount++;
                    } else if (updateOp == 2) {
                        op.positionStart--;
                        op.itemCount--;
                    }
                }
            } else {
                if (op.positionStart <= position) {
                    if (op.type == 1) {
                        position -= op.itemCount;
                    } else if (op.type == 2) {
                        position += op.itemCount;
                    }
                } else {
                    if (updateOp == 1) {
                        op.positionStart++;
                    } else if (updateOp == 2) {
                        op.positionStart--;
                    }
                }
            }
        }
        // Drops ops that the shifting above left empty, and moves whose source now equals the
        // target or whose target went negative, passing each to c.
        for (int i = updates.size() - 1; i >= 0; --i) {
            final UpdateOp op = updates.get(i);
            if (op.type == 8) {
                if (op.itemCount == op.positionStart || op.itemCount < 0) {
                    updates.remove(i);
                    ((b_2) pool).c(op);
                }
            } else if (op.itemCount <= 0) {
                updates.remove(i);
                ((b_2) pool).c(op);
            }
        }
        return position;
    }


    /**
     * Maps position forward through updates starting at lastStartIndex. Returns -1 when the item
     * lies inside a removed range: after a removal at 3 of 2 items, position 4 gives -1 and
     * position 6 gives 4.
     */
    public int findPositionOffset(int position, int lastStartIndex) {
        final ArrayList<UpdateOp> updates = (ArrayList<UpdateOp>) this.updates;
        int offset = position;
        for (int i = lastStartIndex; i < updates.size(); ++i) {
            final UpdateOp op = updates.get(i);
            if (op.type == 8) {
                // The moved item itself jumps straight to the target, and other items slide by one
                // around it.
                if (op.positionStart == offset) {
                    offset = op.itemCount;
                } else {
                    if (op.positionStart < offset) {
                        offset--;
                    }
                    if (op.itemCount <= offset) {
                        offset++;
                    }
                }
            } else if (op.positionStart <= offset) {
                if (op.type == 2) {
                    if (offset < op.positionStart + op.itemCount) {
                        return -1;
                    }
                    offset -= op.itemCount;
                } else if (op.type == 1) {
                    offset += op.itemCount;
                }
            }
        }
        return offset;
    }


    /**
     * True when index is the final spot of an added item or a move target. Each op is mapped only
     * through the ops after it, hence i + 1.
     */
    public boolean hasUpdateAt(int index) {
        final ArrayList<UpdateOp> updates = (ArrayList<UpdateOp>) this.updates;
        final int size = updates.size();
        for (int i = 0; i < size; i++) {
            final UpdateOp op = updates.get(i);
            if (op.type == 8) {
                if (findPositionOffset(op.itemCount, i + 1) == index) {
                    return true;
                }
            } else if (op.type == 1) {
                final int end = op.positionStart + op.itemCount;
                for (int pos = op.positionStart; pos < end; pos++) {
                    if (findPositionOffset(pos, i + 1) == index) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Only remove (2) and update (4) are allowed here, and any other type throws. For updates,
     * position, not op.positionStart, is where the range is reported.
     */
    public void dispatchFirstPassAndUpdateMap(UpdateOp op,
                                              int position) {
        final UpdateCallback callback = (UpdateCallback) this.callback;
        callback.onDispatch(op);
        switch (op.type) {
            case 2: {
                // shift the recycler's records past the removed range, pre-layout included
                RecyclerView recyclerView = callback.recyclerView;
                recyclerView.O(position, op.itemCount, true);
                recyclerView.g0 = true;
                recyclerView.d0.c += op.itemCount;
                break;
            }
            case 4:
                callback.onItemsUpdated(position, op.itemCount);
                break;
            default:
                throw new IllegalArgumentException("only remove and update ops can be " +
                        "dispatched in first pass");
        }
    }


    /**
     * Reuses an op from a() when one is returned and allocates otherwise. All three fields are
     * overwritten, so a reused op keeps nothing from its earlier use.
     */
    public UpdateOp obtainUpdateOp(int cmd, int startPosition, int itemCount) {
        UpdateOp op = (UpdateOp) ((b_2) pool).a();
        if (op == null) {
            UpdateOp newOp = new UpdateOp();
            newOp.type = cmd;
            newOp.positionStart = startPosition;
            newOp.itemCount = itemCount;
            return newOp;
        }
        op.type = cmd;
        op.positionStart = startPosition;
        op.itemCount = itemCount;
        return op;
    }


    /**
     * Passes every op to c before clearing, so the list holds no reference to objects that may be
     * handed out again.
     */
    public void recycleUpdates(ArrayList<UpdateOp> ops) {
        final int count = ops.size();
        for (int i = 0; i < count; i++) {
            ((b_2) pool).c(ops.get(i));
        }
        ops.clear();
    }


    /**
     * Ops already applied only get onDispatch, and pending ops are then applied in full. Pending
     * ops of unknown type are skipped, and both lists end empty.
     */
    public void dispatchUpdates() {
        ArrayList<UpdateOp> allUpdates = (ArrayList<UpdateOp>) updates;
        int count = allUpdates.size();
        for (int i = 0; i < count; i++) {
            UpdateOp op = allUpdates.get(i);
            ((UpdateCallback) callback).onDispatch(op);
        }
        recycleUpdates(allUpdates);
        ArrayList<UpdateOp> pendingUpdates = (ArrayList<UpdateOp>) this.pendingUpdates;
        count = pendingUpdates.size();
        for (int i = 0; i < count; i++) {
            UpdateOp op = pendingUpdates.get(i);
            final UpdateCallback callback = (UpdateCallback) this.callback;
            switch (op.type) {
                case 1:
                    callback.onDispatch(op);
                    callback.onItemsAdded(op.positionStart, op.itemCount);
                    break;
                case 2: {
                    callback.onDispatch(op);
                    RecyclerView recyclerView = callback.recyclerView;
                    recyclerView.O(op.positionStart, op.itemCount, true);
                    recyclerView.g0 = true;
                    recyclerView.d0.c += op.itemCount;
                    break;
                }
                case 4:
                    callback.onDispatch(op);
                    callback.onItemsUpdated(op.positionStart, op.itemCount);
                    break;
                case 8:
                    callback.onDispatch(op);
                    callback.onItemsMoved(op.positionStart, op.itemCount);
                    break;
                default:
                    break;
            }
        }
        recycleUpdates(pendingUpdates);
    }


    /**
     * Only removes and updates can be split. Each item is translated on its own, and runs that
     * stay contiguous after translation are dispatched as one op.
     */
    public void splitUpdate(UpdateOp op) {
        if (op.type == 1 || op.type == 8) {
            throw new IllegalArgumentException("should not dispatch add or move for pre layout");
        }
        // Each call also shifts the stored updates, so items must be translated in order.
        int begin = applyUpdatesToPosition(op.positionStart, op.type);
        int tmpStart = op.positionStart;
        int sign;
        switch (op.type) {
            case 2:
                // A removal shifts the following items down, so every item of a remove is looked
                // up at the same start.
                sign = 0;
                break;
            case 4:
                sign = 1;
                break;
            default:
                throw new IllegalArgumentException("op should be remove or update." + op);
        }
        int tmpCount = 1;
        for (int i = 1; i < op.itemCount; i++) {
            int pos = applyUpdatesToPosition(op.positionStart + (sign * i), op.type);
            boolean match;
            switch (op.type) {
                case 2:
                    match = pos == begin;
                    break;
                case 4:
                    match = pos == begin + 1;
                    break;
                default:
                    match = false;
            }
            if (match) {
                tmpCount++;
            } else {
                UpdateOp newOp = obtainUpdateOp(op.type, begin, tmpCount);
                dispatchFirstPassAndUpdateMap(newOp, tmpStart);
                ((b_2) pool).c(newOp);
                // Only updates advance the first-pass start, because after a removed run the next
                // run begins at the same place.
                if (op.type == 4) {
                    tmpStart += tmpCount;
                }
                begin = pos;
                tmpCount = 1;
            }
        }
        ((b_2) pool).c(op);
        if (tmpCount > 0) {
            final UpdateOp newOp = obtainUpdateOp(op.type, begin, tmpCount);
            dispatchFirstPassAndUpdateMap(newOp, tmpStart);
            ((b_2) pool).c(newOp);
        }
    }


    /**
     * The op is stored before the callback runs. Removes pass false to O here, while the first
     * pass passes true.
     */
    public void addUpdate(UpdateOp update) {
        ((ArrayList) updates).add(update);
        final UpdateCallback callback = (UpdateCallback) this.callback;
        switch (update.type) {
            case 1:
                callback.onItemsAdded(update.positionStart, update.itemCount);
                break;
            case 2: {
                RecyclerView recyclerView = callback.recyclerView;
                recyclerView.O(update.positionStart, update.itemCount, false);
                recyclerView.g0 = true;
                break;
            }
            case 4:
                callback.onItemsUpdated(update.positionStart, update.itemCount);
                break;
            case 8:
                callback.onItemsMoved(update.positionStart, update.itemCount);
                break;
            default:
                throw new IllegalArgumentException("Unknown update op type for " + update);
        }
    }

    /**
     * In toolbar mode the fields hold animators. For show, pendingUpdates fades in and pool fades
     * out, and callback and updates do the reverse for hide. Both show animators are created
     * together on first use.
     */
    public void startShow(boolean isFirst) {
        e animConfig = (e) owner;
        if (pendingUpdates == null) {
            pendingUpdates = new ValueAnimator();
            ((ValueAnimator) pendingUpdates).setInterpolator(animConfig.f);
            pool = new ValueAnimator();
            ((ValueAnimator) pool).setInterpolator(animConfig.e);
        }

        ((ValueAnimator) pendingUpdates).setStartDelay(isFirst ? animConfig.i : 0);
        ((ValueAnimator) pendingUpdates).setDuration(animConfig.j);
        bindListeners((ValueAnimator) pendingUpdates, animConfig.b);
        ((ValueAnimator) pool).setStartDelay(0);
        ((ValueAnimator) pool).setDuration(animConfig.k);
        bindListeners((ValueAnimator) pool, animConfig.a);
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
        e animConfig = (e) owner;
        if (updates == null) {
            callback = new ValueAnimator();
            ((ValueAnimator) callback).setInterpolator(animConfig.h);
            updates = new ValueAnimator();
            ((ValueAnimator) updates).setInterpolator(animConfig.g);
        }

        ((ValueAnimator) callback).setStartDelay(0);
        ((ValueAnimator) callback).setDuration(animConfig.m);
        bindListeners((ValueAnimator) callback, animConfig.d);
        ((ValueAnimator) updates).setStartDelay(animConfig.l);
        ((ValueAnimator) updates).setDuration(animConfig.n);
        bindListeners((ValueAnimator) updates, animConfig.c);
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
    public AnimationController(e listener){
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
