/*
 * Collects DatabaseAction objects into one batch under a single action id and forwards execution
 * to an inner ActionProcessor. The first addAction picks a processor by the action's type. Later
 * actions whose type the inner processor matches are appended to it, while an action of any other
 * type wraps the current processor into a MixedActionProcessor. Each wrapper takes its id from a
 * shared atomic counter when it is constructed, and every inner processor it creates gets that
 * same id. This lets DatabaseAction.after chain actions and stamp each one with the id the wrapper
 * reports.
 */
package com.vivo.vipc.common.database.action.base;

import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.processor.DeleteActionProcessor;
import com.vivo.vipc.common.database.processor.InsertActionProcessor;
import com.vivo.vipc.common.database.processor.MixedActionProcessor;
import com.vivo.vipc.common.database.processor.QueryActionProcessor;
import com.vivo.vipc.common.database.processor.UpdateActionProcessor;
import com.vivo.vipc.internal.util.VipcLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对ActionProcessor的包装，addAction()方法可以反复调用：
 * 第一次调用时按action的类型创建对应的ActionProcessor（对应关系见 {@link #from(int, int)}），
 * 之后类型匹配时追加到当前的ActionProcessor中，类型不匹配时与之前的ActionProcessor混合为MixedActionProcessor。
 * {@link DatabaseAction#after(ActionProcessor)} 借此实现链式调用
 */
public final class ActionProcessorWrapper implements ActionProcessor<ActionProcessorWrapper, DatabaseAction, Object> {

    private static final String TAG = "ActionProcessorWrapper";

    /**
     * Shared by all wrappers; it holds the next id to hand out and starts at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private final int mActionId;

    private ActionProcessor mActionProcessor;

    private ActionProcessorWrapper() {
        mActionId = generateActionId();
    }

    public static ActionProcessorWrapper from(DatabaseAction action) {
        return new ActionProcessorWrapper().addAction(action);
    }

    /**
     * Insert types map to the insert processor and update types to the update processor, whether
     * they target registers or notifications. Queries get a register-specific or
     * notification-specific query processor, and deletes share one processor. Any other type,
     * including ACTION_TYPE_UNKNOWN, falls back to a mixed processor.
     */
    private static ActionProcessor from(@DatabaseAction.DatabaseActionType int type, int actionId) {
        if (type == DatabaseAction.ACTION_TYPE_INSERT_REGISTER
                || type == DatabaseAction.ACTION_TYPE_INSERT_NOTIFICATION) {
            return InsertActionProcessor.create(actionId);
        }
        else if (type == DatabaseAction.ACTION_TYPE_UPDATE_REGISTER
                || type == DatabaseAction.ACTION_TYPE_UPDATE_NOTIFICATION) {
            return UpdateActionProcessor.create(actionId);
        } else if (type == DatabaseAction.ACTION_TYPE_QUERY_REGISTER) {
            return QueryActionProcessor.createRegister(actionId);
        } else if (type == DatabaseAction.ACTION_TYPE_QUERY_NOTIFICATION) {
            return QueryActionProcessor.createNotification(actionId);
        }
        else if (type == DatabaseAction.ACTION_TYPE_DELETE_REGISTER
                || type == DatabaseAction.ACTION_TYPE_DELETE_NOTIFICATION) {
            return DeleteActionProcessor.create(actionId);
        }
        return MixedActionProcessor.create(actionId);
    }

    /**
     * 返回一个递增的正整数（1-16777215），超过上限后从1重新开始
     */
    protected static int generateActionId() {
        // Lock-free loop: read the current value, compute its successor, and retry if another
        // thread changed the counter in between, so concurrent callers get distinct ids. Example:
        // when the counter holds 0xFFFFFF, the caller gets 16777215 and the counter wraps to 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // ActionId应该是个正整数
            int newValue = result + 1;
            if (newValue > 0xFFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public final ActionProcessorWrapper addAllActions(List<DatabaseAction> actions) {
        for (DatabaseAction action : actions) {
            addAction(action);
        }
        return this;
    }

    @Override
    public final int executeOnBackgroundThread() {
        // Passes a countdown of 3 to the overload.
        return executeOnBackgroundThread(3);
    }

    @Override
    public final int executeOnBackgroundThread(int countdown) {
        VipcLogger.log(TAG, "executeOnBackgroundThread: this=" + this);
        if (mActionProcessor != null) {
            // 调用之前执行addAction()创建的ActionProcessor对象的对应方法
            mActionProcessor.executeOnBackgroundThread(countdown);
        }
        // The id is returned even when no action was added and nothing ran.
        return mActionId;
    }

    @Override
    public final Object executeOnCurrentThread() {
        return executeOnCurrentThread(3);
    }

    @Override
    public final Object executeOnCurrentThread(int countdown) {
        VipcLogger.log(TAG, "executeOnCurrentThread: this=" + this);
        if (mActionProcessor != null) {
            return mActionProcessor.executeOnCurrentThread(countdown);
        }
        // Null when no action was ever added.
        return null;
    }

    @Override
    public final int getActionId() {
        return mActionId;
    }

    @Override
    public final ActionProcessorWrapper addAction(DatabaseAction action) {
        // The inner processor is created with this wrapper's id, so every action in the batch
        // shares it.
        if (mActionProcessor == null) {
            // 第一次调用addAction()，直接基于传递过来的action创建相应的first ActionProcessor
            mActionProcessor = from(action.getType(), mActionId).addAction(action);
            VipcLogger.log(TAG, "addAction: create mActionProcessor=" + mActionProcessor);
        } else if (mActionProcessor.match(action.getType())) {
            // 类型匹配，追加到当前的ActionProcessor中
            mActionProcessor.addAction(action);
            VipcLogger.log(TAG, "addAction: append mActionProcessor=" + mActionProcessor);
        } else {
            // 类型不匹配，与之前的ActionProcessor混合
            VipcLogger.log(TAG, "addAction: mix before mActionProcessor=" + mActionProcessor);
            // The previous processor, with all the actions it holds, becomes part of a new mixed
            // processor built with the same id. Later actions are then matched against that mixed
            // processor.
            mActionProcessor = MixedActionProcessor.from(mActionId, mActionProcessor).addAction(action);
            VipcLogger.log(TAG, "addAction: mix after mActionProcessor=" + mActionProcessor);
        }
        return this;
    }

    @Override
    public final boolean match(int action) {
        // False for every type, since a wrapper can hold actions of several types.
        return false; // for complicated action, never use this method returns True.
    }

    @Override
    public final List<DatabaseAction> getAllActions() {
        if (mActionProcessor != null) {
            return mActionProcessor.getAllActions();
        }
        return null;
    }

    @Override
    public final void recycle() {
        // Delegates release to the inner processor.
        mActionProcessor.recycle();
    }

    @Override
    public final String toString() {
        return "mActionId=" + mActionId;
    }
}
