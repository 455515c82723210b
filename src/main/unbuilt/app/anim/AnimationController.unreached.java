// Parts of app/anim/AnimationController (src/main/java/app/anim/AnimationController.java) moved out of the
// build, unchanged: its kind 2, the adapter-update mode (a copy of RecyclerView's update-op bookkeeping), which
// nothing in the build creates and which needs classes the tree lacks (recycler.UpdateCallback, UpdateOp, the
// obfuscated androidx.core.util pool, CompatDelegate's kind 9); and the old toolbar-kind signatures that
// TransitionConfig replaced. Kinds 0 and 3 are in the build. This file is outside every source root; the README
// names it.
import ui.shape.CompatDelegate;
import recycler.UpdateCallback;
import recycler.UpdateOp;
import androidx.core.util.b_2;
import androidx.recyclerview.widget.RecyclerView;
import com.torviria.widget.toolbar.d;
import com.torviria.widget.toolbar.e;
import java.util.ArrayList;

public final class AnimationController {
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

    public static void bindListeners(ValueAnimator animator, d listener) {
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

        e animConfig = (e) owner;
            ((ValueAnimator) pendingUpdates).setInterpolator(animConfig.f);
            ((ValueAnimator) pool).setInterpolator(animConfig.e);
        ((ValueAnimator) pendingUpdates).setStartDelay(isFirst ? animConfig.i : 0);
        ((ValueAnimator) pendingUpdates).setDuration(animConfig.j);
        bindListeners((ValueAnimator) pendingUpdates, animConfig.b);
        ((ValueAnimator) pool).setDuration(animConfig.k);
        bindListeners((ValueAnimator) pool, animConfig.a);
        e animConfig = (e) owner;
            ((ValueAnimator) callback).setInterpolator(animConfig.h);
            ((ValueAnimator) updates).setInterpolator(animConfig.g);
        ((ValueAnimator) callback).setDuration(animConfig.m);
        bindListeners((ValueAnimator) callback, animConfig.d);
        ((ValueAnimator) updates).setStartDelay(animConfig.l);
        ((ValueAnimator) updates).setDuration(animConfig.n);
        bindListeners((ValueAnimator) updates, animConfig.c);
    public AnimationController(e listener){
}
