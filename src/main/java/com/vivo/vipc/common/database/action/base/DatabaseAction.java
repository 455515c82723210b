/*
 * Base for one database operation on a content URI. It holds the context, URI, trigger reason,
 * callback and batch id, plus two lazily created builder delegates: one collects the values to
 * write and the other the exact where clause. Subclasses supply the type code, both builders and
 * executeOnCurrentThread. after() feeds the action into an ActionProcessor chain and takes the
 * batch id back. Builders are opened with the begin methods and closed with the delegate's end
 * methods, which return the owning action for further chaining.
 */
package com.vivo.vipc.common.database.action.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.TableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.internal.util.VipcLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 数据库操作的基类，通过 {@link #after(ActionProcessor)} 可与其他操作链式组合后一起执行
 */
public abstract class DatabaseAction<DA extends DatabaseAction, DAEBD extends DatabaseAction.EntityBuilderDelegate, Result> {

    private static final String TAG = "DatabaseAction";
    /**
     * Type codes encode the operation in the thousands digit (1 insert, 2 update, 3 query, 4
     * delete) and the target in the last digit (1 register, 2 notification); 0 means unknown.
     */
    public static final int ACTION_TYPE_UNKNOWN = 0;

    // ACTION_TYPE_XXX_REGISTER：特指注册服务相关的操作
    public static final int ACTION_TYPE_INSERT_REGISTER = 1001;
    public static final int ACTION_TYPE_UPDATE_REGISTER = 2001;
    public static final int ACTION_TYPE_QUERY_REGISTER = 3001;
    public static final int ACTION_TYPE_DELETE_REGISTER = 4001;

    // ACTION_TYPE_XXX_NOTIFICATION：特指注册通知相关的操作
    public static final int ACTION_TYPE_INSERT_NOTIFICATION = 1002;
    public static final int ACTION_TYPE_UPDATE_NOTIFICATION = 2002;
    public static final int ACTION_TYPE_QUERY_NOTIFICATION = 3002;
    public static final int ACTION_TYPE_DELETE_NOTIFICATION = 4002;

    /**
     * Source retention only: it marks ints that should hold one of the ACTION_TYPE constants, with
     * no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DatabaseActionType {
    }

    // 每个action对应的上下文
    protected Context mContext;
    // 每个action对应的uri
    protected Uri mUri;
    // 每个action请求的原因
    protected int mTriggeredReason;
    // 每个action对应的回调函数
    protected DatabaseActionCallBack mDatabaseActionCallBack;
    // 这个action所属操作批次的ID，由ActionProcessor生成
    protected int mActionId;
    // 用于覆盖构建出的where子句
    protected String mOverrideRawWhereClause;

    // 每个action实体将要写入的ContentValues，即要操作的“内容”
    protected DAEBD mTableEntityBuilder;
    // 每个action对应的where
    protected DAEBD mExactlyWhereBuilder;

    // 每个Action对应的执行结果（这里的Result只是声明了一个通用范型）
    protected Result mExecuteResult;

    /**
     * The batch id stays at its default 0 until after() assigns one.
     */
    protected DatabaseAction(Context applicationContext, Uri uri, int triggeredReason,
                             DatabaseActionCallBack databaseActionCallBack) {
        mContext = applicationContext;
        mUri = uri;
        mTriggeredReason = triggeredReason;
        mDatabaseActionCallBack = databaseActionCallBack;
    }

    /**
     * 这个方法是链式连接的核心，实现原理见{@link ActionProcessorWrapper#addAction(DatabaseAction)}
     *
     * @param parentActionProcessor 从之前链式调用一直传递下来的对象
     * @return 添加了本action之后的ActionProcessor对象
     */
    public ActionProcessor after(ActionProcessor parentActionProcessor) {
        // With no parent, a new ActionProcessorWrapper is created holding only this action;
        // otherwise this action is appended to the parent, and the processor its addAction returns
        // carries the chain on. Either way this action copies that processor's id, so actions
        // chained through one wrapper share its id.
        VipcLogger.log(TAG, "after: parentActionProcessor=" + parentActionProcessor);
        // 没有传入ActionProcessor时，先用一个包装类把本次的action添加进去
        ActionProcessor doneActionProcessor = (parentActionProcessor == null)
                ? ActionProcessorWrapper.from(this) : parentActionProcessor.addAction(this);
        // 从ActionProcessor中获取actionId赋值给本次action
        mActionId = doneActionProcessor.getActionId();
        VipcLogger.log(TAG, "after: done processor=" + doneActionProcessor);
        return doneActionProcessor;
    }

    /**
     * 没有创建实例时，初始化builder
     */
    protected DAEBD beginBuildEntity() {
        // 由子类构造自己的Builder
        if (mTableEntityBuilder == null) {
            // Created once per action and reused on later calls.
            mTableEntityBuilder = createBuildEntity();
        }
        // The flag is reset to false on every call, so upper-layer edits to SDK-occupied fields
        // fail through checkInternalModifying even if an earlier internal build left it true.
        mTableEntityBuilder.setInternalModifying(false);
        return mTableEntityBuilder;
    }

    protected DAEBD beginBuildExactlyWhere() {
        // 由子类构造自己的where
        if (mExactlyWhereBuilder == null) {
            mExactlyWhereBuilder = createBuildExactlyWhere();
        }
        // Unlike the entity builder, the where builder is always opened with internal modification
        // allowed.
        mExactlyWhereBuilder.setInternalModifying(true);
        return mExactlyWhereBuilder;
    }

    public final DAEBD beginInternalBuildEntity() {
        DAEBD builder = beginBuildEntity();
        // Opens the same builder as beginBuildEntity, then lifts the restriction so that SDK code
        // may set occupied fields; the delegate's endBuildEntity clears it again.
        builder.setInternalModifying(true);
        return builder;
    }

    /**
     * 将已搜集到的字段组装成ContentValues
     */
    protected ContentValues buildContentValues() {
        // Null when no entity builder was ever opened; buildExactlyWhere below likewise returns
        // null when no where builder exists.
        return mTableEntityBuilder != null ? mTableEntityBuilder.buildContentValues() : null;
    }

    /**
     * 获取WhereClause
     */
    protected String buildExactlyWhere() {
        return mExactlyWhereBuilder != null ? mExactlyWhereBuilder.buildExactlyWhere() : null;
    }

    public abstract Result executeOnCurrentThread(int countdown);

    protected abstract DAEBD createBuildEntity();

    protected abstract DAEBD createBuildExactlyWhere();

    @DatabaseActionType
    public abstract int getType();

    /**
     * 检查生产者的Provider是否存在，若不存在则回调生产者不可用
     *
     * @return true，Provider存在；false，Provider不存在
     */
    protected boolean checkProducerAndNotify() {
        String packageNameFromUri;
        // When the producer's provider is missing, any callback is told, together with the
        // producer package taken from the URI, this action's id and its trigger reason, and the
        // caller gets false.
        if (!VipcDbConstants.checkProducerExist(mContext, mUri)) {
            VipcLogger.log(TAG, "checkProducerAndNotify: provider doesn't exist");
            if (mDatabaseActionCallBack != null) {
                packageNameFromUri = VipcDbConstants.getProducerPkgNameFromUri(mUri);
                mDatabaseActionCallBack.onProducerUnavailable(1003,
                        mActionId, mTriggeredReason, packageNameFromUri);
            }
            return false;
        }
        return true;
    }

    /**
     * 替换这个Action操作的URI
     */
    public DA overrideUri(Uri newUri) {
        mUri = newUri;
        // Unchecked cast to the subclass type so override calls can be chained.
        return (DA) this;
    }

    /**
     * 设置用于覆盖构建出的where子句的原始where语句
     */
    protected DA overrideRawWhereClause(String overrideWhereClause) {
        mOverrideRawWhereClause = overrideWhereClause;
        return (DA) this;
    }

    /**
     * 释放这个Action内部持有的资源
     */
    public void recycle() {
        VipcLogger.log(TAG, "dispose:" + this);
        if (mContext != null) {
            mContext = null;
        }
        if (mUri != null) {
            mUri = null;
        }
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack = null;
        }
        // -1 lies outside the 1 to 16777215 range the wrapper hands out, so a recycled action
        // carries no valid batch id.
        mActionId = -1;
        if (mTableEntityBuilder != null) {
            // Each delegate is recycled before it is dropped, which clears its owner and builder
            // references.
            mTableEntityBuilder.recycle();
            mTableEntityBuilder = null;
        }
        if (mExactlyWhereBuilder != null) {
            mExactlyWhereBuilder.recycle();
            mExactlyWhereBuilder = null;
        }
        if (mOverrideRawWhereClause != null) {
            mOverrideRawWhereClause = null;
        }
        if (mExecuteResult != null) {
            mExecuteResult = null;
        }
    }

    @Override
    public String toString() {
        return "DatabaseAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                "}";
    }

    /**
     * Wraps a table entity builder for an owning action. It takes the owner's context at
     * construction, passes that context to mBuilder when building values or the where clause, and
     * carries the flag that gates SDK-only fields.
     */
    public static class EntityBuilderDelegate<DO extends DatabaseAction, TB extends TableEntity.Builder> {

        Context mContext;
        protected TB mBuilder;
        private DO mOwner;
        protected boolean isInternalModifying = false;

        protected EntityBuilderDelegate(DO owner) {
            mContext = owner.mContext;
            mOwner = owner;
        }

        protected ContentValues buildContentValues() {
            return mBuilder.buildContentValues(mContext);
        }

        protected String buildExactlyWhere() {
            return mBuilder.buildExactlyWhere(mContext);
        }

        /**
         * 只允许SDK内部修改被SDK占用的字段，否则抛出UnsupportedOperationException
         */
        protected void checkInternalModifying() {
            // Throws unless the flag was set, either by beginBuildExactlyWhere or by
            // beginInternalBuildEntity.
            if (!isInternalModifying()) {
                throw new UnsupportedOperationException("this action is disallowed, because upper layer should not modify any filed occupied by SDK, try other fields are not occupied by SDK");
            }
        }

        public DO endBuildEntity() {
            // Clearing the flag on exit means the next use of this builder starts restricted
            // unless it is reopened internally.
            isInternalModifying = false; // reset
            return mOwner;
        }

        public DO endBuildExactlyWhere() {
            isInternalModifying = false;
            return mOwner;
        }

        protected boolean isEncryptNeeded(String key) {
            return mBuilder.isEncryptNeeded(key);
        }

        protected boolean isInternalModifying() {
            return isInternalModifying;
        }

        protected void recycle() {
            if (mOwner != null) {
                mOwner = null;
            }
            if (mBuilder != null) {
                mBuilder = null;
            }
        }

        protected void setInternalModifying(boolean internalModifying) {
            isInternalModifying = internalModifying;
        }

        @Override
        public String toString() {
            return "EntityBuilderDelegate{" +
                    ", mBuilder=" + mBuilder +
                    "}";
        }

    }
}
