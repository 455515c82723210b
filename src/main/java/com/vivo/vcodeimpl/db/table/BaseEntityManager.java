/*
 * Keeps per-module record tables and in-memory row counts in step. Each public operation resolves
 * the module's table through the helper and opens the writable database. It then calls a subclass
 * hook to do the row work (insertRecord, updateRecord, queryRecords) or to react afterwards
 * (onInserted, onDeleted, onBatchDeleted, onUploadCheck). Two caches are filled from the database
 * on first use and then adjusted by inserts and deletes, so most calls avoid a COUNT query:
 * curCounts holds all rows and delayCounts holds rows with a positive delay time. initTable,
 * insert, delete and deleteBatch change tables and caches under one lock, while update and query
 * run without it. Rows that could not be deleted are flagged with deleted = 1. clearDeletedRecords
 * later purges them; this class runs it when a batch delete removes fewer rows than requested.
 */
package com.vivo.vcodeimpl.db.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.entity.DbEntity;
import com.vivo.vcodeimpl.debug.DebugLog;
import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T is the record type and P the helper that owns the database file and the table SQL. One manager
 * serves every module id passed to it.
 */
public abstract class BaseEntityManager<T extends DbEntity, P extends BaseDbHelper> {
    /**
     * Makes the table writes and the cached-count updates of initTable, insert, delete and
     * deleteBatch happen together for each call.
     */
    protected final Object lock = new Object();

    protected final String tag = RuleUtil.genTag(getClass());
    /**
     * Built while this base class initialises its fields, which happens before any subclass field
     * initialiser or constructor body runs. createDbHelper therefore must not depend on the
     * subclass's own fields.
     */
    protected final P dbHelper = createDbHelper();
    /**
     * 当前表的数据数量，存放在内存中以提升效率，
     * 需要先从数据库中获取才有对应缓存
     */
    protected final Map<String, Integer> curCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * 当前表的定时上传的的数据数量，存放在内存中以提升效率，
     * 需要先从数据库中获取才有对应缓存
     */
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());

    protected BaseEntityManager() {
    }

    /**
     * Called once per manager, from the dbHelper field initialiser.
     */
    protected abstract P createDbHelper();

    /**
     * 初始化表
     *
     * @param moduleId
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (database == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }
            synchronized (lock) {
                // For an existing table, both caches are seeded from real COUNT queries, so the
                // counts survive a process restart. A new table starts both counts at 0.
                if (!dbHelper.isTableExist(database, tableName)) {
                    dbHelper.createTable(database, tableName);
                    curCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int count = countRows(database, moduleId);
                    curCounts.put(moduleId, count);
                    int reguCount = countDelayRows(database, moduleId);
                    delayCounts.put(moduleId, reguCount);
                }
            }
            // Runs outside the lock and after both caches are set. An exception from this hook is
            // caught and logged like an open failure.
            onTableReady();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    /**
     * 获取当前模块的表数据数量
     *
     * @param moduleId
     * @return
     */
    public int getCurCount(String moduleId) {
        Integer curCount = curCounts.get(moduleId);
        // Zero is treated as not cached. An empty or missing table is therefore re-counted from
        // the database on every call, which costs one COUNT query each time.
        if (curCount == null || curCount == 0) {
            curCount = countRows(dbHelper.getWritableDatabase(), moduleId);
            curCounts.put(moduleId, curCount);
        }
        return curCounts.get(moduleId);
    }

    /**
     * 获取当前模块的表定时上传数据数
     *
     * @param moduleId
     * @return
     */
    public int getDelayCount(String moduleId) {
        Integer delayCount = delayCounts.get(moduleId);
        // Follows the same lazy rule as getCurCount, but counts only rows with delay_time above
        // zero.
        if (delayCount == null || delayCount == 0) {
            delayCount = countDelayRows(dbHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, delayCount);
        }
        return delayCounts.get(moduleId);
    }

    /**
     * 插入记录
     */
    public void insert(T entity) {
        DebugLog.log(tag, "insert " + entity.getDescription() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        // prepare runs before any table work, so it happens even when the database cannot be
        // opened.
        entity.prepare();

        try {
            String tableName = dbHelper.getTableName(entity.getModuleId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + entity.getEventId());
                // The event is reported to QualityManager as discarded with code 15 here, and with
                // code 3 if anything below throws.
                QualityManager.getInstance().onDiscard(entity.getModuleId(), 15, entity.getEventId());
                return;
            }
            synchronized (lock) {
                int curCount = getCurCount(entity.getModuleId());
                // A cached count of 0 may mean the table was never created, so only then is the
                // existence check paid for. createTable drops any same-named table, which is why
                // it runs only when none exists.
                if (curCount == 0 && !dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    curCounts.put(entity.getModuleId(), 0);
                    delayCounts.put(entity.getModuleId(), 0);
                }
                int id = insertRecord(db, tableName, entity);
                // Only a positive id counts as inserted: it is stored on the entity and raises
                // curCount, and a positive delay time also raises the delay count. For example, a
                // cached count of 4 and a returned id of 17 give entity id 17 and a cached count
                // of 5.
                if (id > 0) {
                    curCount++;
                    entity.setId(id);
                    curCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        int reguCount = getDelayCount(entity.getModuleId());
                        reguCount++;
                        delayCounts.put(entity.getModuleId(), reguCount);
                    }
                }
                DebugLog.log(tag, "insert id= " + id + ", insert " + (id > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
                // Called for every attempt, including failed ones whose id is 0 or less, and while
                // the lock is still held.
                onInserted(db, entity, id);
            }
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    protected abstract void onInserted(SQLiteDatabase db, T data, int assignedId) throws Exception;

    protected abstract int insertRecord(SQLiteDatabase db, String tableName, T data) throws Exception;

    /**
     * Does nothing without a network connection or a module config, and skips the hook when the
     * lazy row count is 0. Otherwise it passes whether the count has reached the module's upload
     * count: with an upload count of 50, 60 rows give true and 10 rows give false.
     */
    protected void uploadIfNeeded(String moduleId) {
        if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCurCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
                return;
            }
            onUploadCheck(moduleId, curCount >= config.getUploadConfig().getUploadCount());
        }
    }

    /**
     * 删除单个
     */
    public int delete(T data) {
        LogUtil.d(tag, "delete " + data.getDescription() + ", " + data.getModuleId());
        data.prepare();

        String tableName = dbHelper.getTableName(data.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCurCount(data.getModuleId());
                // Returns -1 when the module has no rows by the lazy count, when the database is
                // null, or on an exception. Otherwise it returns the number of rows removed, which
                // can be 0.
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }

                // Deletes by the entity's _id, and the returned count is what adjusts both caches.
                int delIndex = db.delete(tableName, "_id =? ", new String[]{String.valueOf(data.getId())});
                if (delIndex > 0) {
                    curCount -= delIndex;
                    curCounts.put(data.getModuleId(), curCount);
                    if (data.getDelayTime() > 0) {
                        int reguCount = getDelayCount(data.getModuleId());
                        // The delay count is lowered by the rows removed only when this entity
                        // carries a delay time.
                        delayCounts.put(data.getModuleId(), reguCount - delIndex);
                    }
                } else {
                    // When no row matched, the row is flagged with deleted = 1 so
                    // clearDeletedRecords can remove it later, and a discard with code 16 is
                    // reported.
                    markDeletedFlag(db, tableName, data);
                    QualityManager.getInstance().onDiscard(data.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + delIndex + ", del " + (delIndex > 0) + ", " + data.getModuleId() + " curCount= " + curCount);

                onDeleted(delIndex);
                return delIndex;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + data.getId(), e);
            QualityManager.getInstance().onDiscard(data.getModuleId(), 16);
        }
        return -1;
    }

    protected abstract void onDeleted(int delCount) throws Exception;

    /**
     * 批量删除指定 ID 的数据条目
     *
     * @param moduleId   模块 ID
     * @param dbEntities 要删除的数据条目组成的列表
     */
    public int deleteBatch(String moduleId, List<T> dbEntities) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = getCurCount(moduleId);
                int delayCount = getDelayCount(moduleId);
                // Returns -1 for an empty module, a null database or an exception, and 0 when no
                // entity carries a usable id. Otherwise it returns the number of rows removed.
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                int delayRecordSize = 0;
                //收集要批量删除的 ID 集合
                int deleteRecordSize = dbEntities.size();
                String[] batchDeleteIds = new String[deleteRecordSize];
                int deleteIndex = 0;
                for (T dbEntity : dbEntities) {
                    // Null entities and id 0 are skipped, and delayRecordSize counts only ids that
                    // will be sent. For example, ids 5, 0 and 9, where only 9 has a delay, give
                    // ids {5, 9} and a delayRecordSize of 1.
                    if (dbEntity != null && dbEntity.getId() != 0) {
                        batchDeleteIds[deleteIndex++] = String.valueOf(dbEntity.getId());
                        if (dbEntity.getDelayTime() > 0) {
                            delayRecordSize++;
                        }
                    }
                }
                if (deleteIndex == 0) {
                    return 0;
                }
                // Trims the unused tail so the argument array's length equals the number of
                // placeholders built next.
                batchDeleteIds = Arrays.copyOf(batchDeleteIds, deleteIndex);
                //拼接 IN 子句
                StringBuilder inClausePlaceholder = new StringBuilder();
                inClausePlaceholder.append("(");
                // Adds one placeholder per collected id. For example, 3 ids give "(?,?,?)" once
                // the trailing comma is removed.
                for (int i = 0; i < deleteIndex; i++) {
                    inClausePlaceholder.append("?,");
                }
                //移除最后一个逗号
                inClausePlaceholder.delete(inClausePlaceholder.length() - 1, inClausePlaceholder.length());
                inClausePlaceholder.append(")");
                //批量删除数据
                int delIndex = db.delete(tableName, "_id in " + inClausePlaceholder.toString(), batchDeleteIds);
                if (delIndex > 0) {
                    // When the removed count differs from the ids collected, the delayed count is
                    // re-read from the database instead of derived, and the batch is flagged for
                    // later cleanup.
                    if (deleteIndex != delIndex) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delayRecordSize > 0) {
                            //重新获取实际结果
                            delayCount = countDelayRows(db, moduleId);
                            delayCounts.put(moduleId, delayCount);
                        }
                        //清除已标记删除的记录，并将本批记录标记为已删除
                        clearAndMarkDeleted(db, tableName, moduleId, dbEntities);
                        //删除数量有出入，记录一个异常event
                        QualityManager.getInstance().onDiscard(moduleId, 16);
                    } else if (delayRecordSize > 0) {
                        // Every id matched, so the delay count drops by exactly the delayed
                        // entities sent. For example, 7 cached and 2 delayed in the batch leave 5.
                        delayCounts.put(moduleId, delayCount - delayRecordSize);
                    }
                    // Reads the cache again instead of using the local curCount, because
                    // clearAndMarkDeleted may already have lowered it. For example: 10 cached, 3
                    // of 4 ids removed, and 2 flagged rows purged give 8, then 8 - 3 = 5.
                    curCount = curCounts.get(moduleId) - delIndex;
                    curCounts.put(moduleId, curCount);
                } else {
                    // Nothing was removed, so the whole batch is flagged for a later purge.
                    // curCounts changes here only if clearDeletedRecords purged rows flagged
                    // earlier.
                    clearAndMarkDeleted(db, tableName, moduleId, dbEntities);
                    QualityManager.getInstance().onDiscard(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + delIndex + ", delete " + (delIndex > 0) + ", " + moduleId + " curCount= " + curCount);

                onBatchDeleted(moduleId, delIndex);
                return delIndex;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tableName + " , list size = " + dbEntities.size(), e);
            QualityManager.getInstance().onDiscard(moduleId, 16);
        }
        return -1;
    }

    /**
     * First purges rows flagged by earlier failures, then flags every non-null entity in the
     * batch. Entities whose rows were just removed match nothing in the update, which only logs a
     * warning.
     */
    private void clearAndMarkDeleted(SQLiteDatabase db, String tableName, String moduleId, List<T> dbEntities) {
        clearDeletedRecords(db, tableName, moduleId);
        for (T dbEntity : dbEntities) {
            if (dbEntity != null) {
                markDeletedFlag(db, tableName, dbEntity);
            }
        }
    }

    protected abstract void onBatchDeleted(String moduleId, int delIndex) throws Exception;

    /**
     * 更新记录
     */
    public void update(T data) {
        LogUtil.d(tag, "update " + data.getDescription() + ", moduleId = " + data.getModuleId());
        data.prepare();
        String tableName = dbHelper.getTableName(data.getModuleId());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }
            // Unlike insert and delete, this runs without the lock. A cached count of 0 means
            // there is nothing to update, and the call returns early.
            int curCount = getCurCount(data.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }

            // The result is only logged, and the caller gets no indication of success.
            int updateIndex = updateRecord(db, tableName, data);
            if (updateIndex > 0) {
                LogUtil.d(tag, "update success ! count = " + updateIndex);
            } else {
                LogUtil.i(tag, "update fail !");
            }

            LogUtil.d(tag, "update id = " + data.getId() + ", update " + (updateIndex > 0) + ", " + data.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tableName + " , id = " + data.getId(), e);
        }
    }

    protected abstract int updateRecord(SQLiteDatabase db, String tableName, T data) throws Exception;

    /**
     * 查询指定模块的记录
     *
     * @param moduleId
     * @return
     */
    public List<T> query(String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> result = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            // Returns null for a null database, an empty module, or an exception before
            // queryRecords returns; otherwise it returns queryRecords' result. Runs without the
            // lock.
            int curCount = getCurCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            String tableName = dbHelper.getTableName(moduleId);
            result = queryRecords(db, tableName, moduleId);

            LogUtil.d(tag, "query result.size = " + (result == null ? 0 : result.size())
                    + ", " + moduleId + " curCount= " + getCurCount(moduleId));
            return result;
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + e.getMessage());
        }
        return result;
    }

    protected abstract List<T> queryRecords(SQLiteDatabase db, String tableName, String moduleId) throws Exception;

    /**
     * 数据定时上传时需要的实现
     *
     * @param moduleId
     * @param isCountNeed
     */
    protected abstract void onUploadCheck(String moduleId, boolean isCountNeed);

    /**
     * Hook that initTable runs after both caches are set for a module; it is empty by default.
     */
    protected void onTableReady() throws Exception {

    }

    /**
     * delete
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String tableName, String moduleId) {
        // The count is read before the delete so the cache can be lowered by the rows purged; for
        // example, 12 cached and 3 flagged rows leave 9. Every row with deleted = 1 is removed,
        // whatever its id.
        int curCount = getCurCount(moduleId);
        int delIndex = db.delete(tableName, "deleted =?", new String[]{"1"});
        LogUtil.d(tag, "clearDeletedRecords " + delIndex);
        if (delIndex > 0) {
            curCounts.put(moduleId, (curCount - delIndex));
        }
    }

    /**
     * Sets deleted = 1 on the row with the entity's id. A miss is only logged, so the caller
     * cannot tell that the flag was not set.
     */
    protected void markDeletedFlag(SQLiteDatabase db, String tableName, T data) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        int updateIndex = db.update(tableName, values, "_id =?", new String[]{String.valueOf(data.getId())});
        if (updateIndex <= 0) {
            LogUtil.w(tag, "markDeletedFlag fail " + data.getEventId());
        }
    }

    /**
     * Count rows involved from given table.
     */
    private int countRows(SQLiteDatabase db, String moduleId) {
        // Resolves the module's table and asks the helper for COUNT(*), which comes back as 0 for
        // a missing table.
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getRowCount(db, tableName);
    }

    /**
     * Count rows with a delay time from given table.
     */
    public int countDelayRows(SQLiteDatabase db, String moduleId) {
        // Public, unlike countRows. Like countRows, it returns 0 for a null database and gets 0
        // from the helper on any query error.
        if (db == null) {
            return 0;
        }
        String tableName = dbHelper.getTableName(moduleId);
        return dbHelper.getDelayRowCount(db, tableName);
    }
}
