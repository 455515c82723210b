/*
 * Stores entities in one SQLCipher table per module and keeps two in-memory counters per module:
 * total rows, and rows whose delay time is above zero. The public insert, update, query, delete
 * and deleteBatch methods all follow the same path. Each gets the table from the helper built by
 * createHelper and reads the cached count, reloading it from the table when it is missing or zero.
 * The row work itself goes to abstract hooks in subclasses. Counter changes in insert, delete,
 * deleteBatch and initTable run under the shared lock. When a delete removes fewer rows than
 * asked, the leftover rows are flagged as deleted, and those flags are swept at the start of the
 * next batch fallback.
 */
package com.vivo.vcodeimpl.db.sqlcipher.dao;

import android.content.ContentValues;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.entity.DbEntity;
import com.vivo.vcodeimpl.db.sqlcipher.SqlCipherInitializer;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.util.DebugLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * T is the stored entity type; P is the helper that opens the database, names tables and counts
 * rows; subclasses fill in the row-level hooks.
 */
public abstract class AbstractEntityDao<T extends DbEntity, P extends SqlCipherOpenHelper> {
    protected final String logTag;
    protected final P dbHelper;
    /**
     * Cached row count per module id; an entry that is missing or zero is treated as unknown and
     * reloaded from the table by getCurrentCount.
     */
    protected final Map<String, Integer> tableCounts;
    /**
     * Cached count per module of rows with delay time above zero, kept beside tableCounts and
     * reloaded the same way by getCachedReguCount.
     */
    protected final Map<String, Integer> reguCounts;
    /**
     * Guards the read-then-write of both counters so that the counters and the table change
     * together.
     */
    protected final Object lock;

    protected AbstractEntityDao() {
        logTag = RuleUtil.genTag(this.getClass());
        // createHelper runs from the base constructor before subclass field initialisers, so an
        // implementation cannot rely on subclass fields being set.
        dbHelper = createHelper();
        tableCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
        reguCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
        lock = new Object();
    }

    /**
     * 插入一条数据
     *
     * @param entity t
     */
    public void insert(T entity) {
        DebugLog.log(logTag, "insert " + entity.getName() + ", " + entity.getModuleId() + ", " + entity.getEventId());
        entity.prepare();
        try {
            String tableName = dbHelper.getTableName(entity.getModuleId());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Without a database the record is dropped: it is reported to QualityManager as a
            // discard and nothing is written.
            if (db == null) {
                LogUtil.e(logTag, "insert get db error!!" + entity.getEventId());
                QualityManager.getInstance().onDiscard(entity.getModuleId(), 15, entity.getEventId());
                return;
            }
            synchronized (lock) {
                // The count is read inside the lock so that the empty-table check and the later
                // increment cannot interleave with another insert or delete.
                int curCount = getCurrentCount(entity.getModuleId());
                // Table existence is queried only when the count is zero, so inserts into a
                // non-empty table skip the sqlite_master lookup.
                if (curCount == 0 && !dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    tableCounts.put(entity.getModuleId(), 0);
                    reguCounts.put(entity.getModuleId(), 0);
                }
                int id = insertEntity(db, tableName, entity);
                // insertEntity returns the new row id, and only a positive id counts as stored;
                // for example, a count of 4 becomes 5, and with a delay time of 30 the delayed
                // count also rises by one.
                if (id > 0) {
                    entity.setId(id);
                    curCount += 1;
                    tableCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        int c = getCachedReguCount(entity.getModuleId());
                        c++;
                        reguCounts.put(entity.getModuleId(), c);
                    }
                }
                DebugLog.log(logTag, "insert id= " + id + ", insert " + (id > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
                // onInserted is called for failed inserts too, with an id of 0 or less, so
                // subclasses must check the id themselves.
                onInserted(db, entity, id);
            }
        } catch (Exception e) {
            LogUtil.e(logTag, e.getMessage());
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 3, entity.getEventId());
        }
    }

    protected abstract void onInserted(SQLiteDatabase db, T entity, int id) throws Exception;

    protected abstract int insertEntity(SQLiteDatabase db, String tableName, T entity) throws Exception;

    protected abstract int updateEntity(SQLiteDatabase db, String tableName, T entity) throws Exception;

    /**
     * 更新一条数据
     *
     * @param entity t
     */
    public void update(T entity) {
        LogUtil.d(logTag, "update " + entity.getName() + ", moduleId = " + entity.getModuleId());
        entity.prepare();
        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return;
            }
            // A count of zero, even after reloading from the table, means no table or no rows, so
            // the database is not touched; this path takes no lock and changes no counter.
            int curCount = getCurrentCount(entity.getModuleId());
            if (curCount == 0) {
                LogUtil.i(logTag, "table not exist or empty");
                return;
            }
            int res = updateEntity(db, tableName, entity);
            if (res > 0) {
                LogUtil.d(logTag, "update success ! count = " + res);
            } else {
                LogUtil.i(logTag, "update fail !");
            }
            LogUtil.d(logTag, "update id = " + entity.getId() + ", update " + (res > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
        }
    }

    /**
     * 查询对应的数据；
     *
     * @param moduleId 模块id；
     * @return 返回查询的列表；
     */
    public List<T> query(String moduleId) {
        LogUtil.d(logTag, "query entities " + moduleId);
        List<T> list = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(logTag, "Get db error");
                return null;
            }
            // Returns null rather than an empty list for a missing or empty table, or when the
            // database is unavailable, so callers must handle both.
            int curCount = getCurrentCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(logTag, "table not exist or empty");
                return null;
            }
            String tableName = dbHelper.getTableName(moduleId);
            list = queryEntities(db, tableName, moduleId);
            LogUtil.d(logTag, "query result.size = " + (list == null ? 0 : list.size()) + ", " + moduleId + " curCount= " + getCurrentCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(logTag, "query error " + e.getMessage());
        }
        return list;
    }

    protected abstract List<T> queryEntities(SQLiteDatabase db, String tableName, String moduleId) throws Exception;

    /**
     * 删除数据
     *
     * @param entity t
     * @return 删除的数量，失败返回 -1
     */
    public int delete(T entity) {
        LogUtil.d(logTag, "delete " + entity.getName() + ", " + entity.getModuleId());
        entity.prepare();
        String tableName = dbHelper.getTableName(entity.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                // The count is read under the same lock that guards the decrement below, so two
                // deletes cannot both subtract from a stale value.
                int curCount = getCurrentCount(entity.getModuleId());
                if (curCount == 0) {
                    LogUtil.i(logTag, "table not exist or empty");
                    return -1;
                }

                // Deletes by primary key; count is 0 when no row has this id.
                int count = db.delete(tableName, "_id =? ", new String[] {String.valueOf(entity.getId())});
                if (count > 0) {
                    // The counters drop by the number of rows removed; for example, 5 cached with
                    // 1 removed leaves 4, and the delayed count drops too when this entity has a
                    // delay time.
                    curCount -= count;
                    tableCounts.put(entity.getModuleId(), curCount);
                    if (entity.getDelayTime() > 0) {
                        int reguCount = getCachedReguCount(entity.getModuleId()) - count;
                        reguCounts.put(entity.getModuleId(), reguCount);
                    }
                } else {
                    // When nothing was removed, the row is flagged with deleted = 1 so that
                    // clearDeletedRecords can remove it later, and the failure is reported as a
                    // discard.
                    markDeleted(db, tableName, entity);
                    QualityManager.getInstance().onDiscard(entity.getModuleId(), 16);
                }

                LogUtil.d(logTag, "delete id= " + count + ", del " + (count > 0) + ", " + entity.getModuleId() + " curCount= " + curCount);
                // The hook receives the raw count, which may be 0.
                onRecordsDeleted(count);
                return count;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete data in table " + tableName + " , id = " + entity.getId(), e);
            QualityManager.getInstance().onDiscard(entity.getModuleId(), 16);
            return -1;
        }
    }

    protected abstract void onRecordsDeleted(int count) throws Exception;

    /**
     * Deletes the listed rows with a single IN statement and keeps both counters in step. It
     * returns the number of rows removed, 0 when no entity had a usable id, or -1 when the
     * database or table is unavailable or an error occurs.
     */
    public int deleteBatch(String moduleId, List<T> list) {
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(logTag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getCurrentCount(moduleId);
                // Read before the delete so that, when every row goes, the delayed count can be
                // reduced by plain subtraction from this value.
                int reguCount = getCachedReguCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(logTag, "table not exist or empty");
                    return -1;
                }
                int size = list.size();
                String[] ids = new String[size];
                int index = 0;
                int reguNum = 0;
                for (T entity : list) {
                    // Null entities and id 0 are skipped, so fewer ids than list entries may be
                    // collected; reguNum counts only collected entities with a delay time.
                    if (entity != null && entity.getId() != 0) {
                        ids[index++] = String.valueOf(entity.getId());
                        if (entity.getDelayTime() > 0) {
                            reguNum++;
                        }
                    }
                }

                // No usable id: return 0 without touching the table, reporting or calling the
                // hook.
                if (index == 0) {
                    return 0;
                }
                // Trims unused slots so that the bind array has exactly as many values as there
                // are placeholders.
                ids = Arrays.copyOf(ids, index);

                String placeholders = "(";
                StringBuilder sb = new StringBuilder();
                sb.append(placeholders);
                // One placeholder per collected id, so the ids actually collected decide the count.
                for (int i = 0; i < index; i++) {
                    sb.append("?,");
                }
                // Removes the trailing comma; for three ids the clause becomes (?,?,?).
                sb.delete(sb.length() - 1, sb.length());
                placeholders = sb.append(")").toString();

                final int count = db.delete(tableName, "_id in " + placeholders, ids);
                if (count > 0) {
                    curCount -= count;
                    tableCounts.put(moduleId, curCount);
                    // After a partial delete, which rows survived is unknown, so the delayed count
                    // is recounted from the table instead of subtracted. The list's rows are then
                    // flagged by the fallback.
                    if (index != count) {
                        LogUtil.w(logTag, "some records can not be deleted!");
                        if (reguNum > 0) {
                            reguCount = getReguCount(db, moduleId);
                            reguCounts.put(moduleId, reguCount);
                        }
                        deleteBatchFallback(db, tableName, moduleId, list);
                        QualityManager.getInstance().onDiscard(moduleId, 16);
                    } else {
                        if (reguNum > 0) {
                            reguCount = reguCount - reguNum;
                            reguCounts.put(moduleId, reguCount);
                        }
                    }
                } else {
                    // Nothing was removed, so both counters stay as they were and every non-null
                    // entity in the list is flagged as deleted.
                    deleteBatchFallback(db, tableName, moduleId, list);
                    QualityManager.getInstance().onDiscard(moduleId, 16);
                }

                LogUtil.d(logTag, "deleteBatch count= " + count + ", delete " + (count > 0) + ", " + moduleId + " curCount= " + curCount);
                // Called with the raw count, including 0, once the counters are updated.
                onBatchDeleted(moduleId, count);
                return count;
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "Could not delete entities in table " + tableName + " , list size = " + list.size(), e);
            QualityManager.getInstance().onDiscard(moduleId, 16);
            return -1;
        }
    }

    protected abstract void onBatchDeleted(String moduleId, int count) throws Exception;

    /**
     * 初始化数据表；
     *
     * @param moduleId 模块id；
     */
    public void initTable(String moduleId) {
        LogUtil.d(logTag, "init db " + moduleId);
        // SQLCipher is initialised with the app context before the first database open below.
        SqlCipherInitializer.init(TrackerConfigImpl.getInstance().getContext());
        String tableName = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(logTag, "open db error!!! return.");
                return;
            }
            synchronized (lock) {
                // A new table starts both counters at 0; for an existing table both are counted
                // from the stored rows, so the caches start in step with the table.
                if (!dbHelper.isTableExist(db, tableName)) {
                    dbHelper.createTable(db, tableName);
                    tableCounts.put(moduleId, 0);
                    reguCounts.put(moduleId, 0);
                } else {
                    int count = countRecords(db, moduleId);
                    tableCounts.put(moduleId, count);
                    int reguCount = getReguCount(db, moduleId);
                    reguCounts.put(moduleId, reguCount);
                }
            }
            // Runs outside the lock, only when the database opened; its exceptions are logged like
            // setup errors.
            onTableReady();
        } catch (Exception e) {
            LogUtil.e(logTag, "init table error " + moduleId, e);
        }
    }

    /**
     * Hook with an empty default body; subclasses may override it.
     */
    protected void onTableReady() throws Exception {
    }

    private int countRecords(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.getTableCount(db, table);
    }

    /**
     * Returns the cached count, running COUNT(*) whenever the entry is missing or 0, so an empty
     * table is queried again on every call; a null database or a failed query yields 0.
     */
    public int getCurrentCount(String tag) {
        Integer ct = tableCounts.get(tag);
        if (ct == null || ct == 0) {
            ct = countRecords(dbHelper.getWritableDatabase(), tag);
            tableCounts.put(tag, ct);
        }
        return tableCounts.get(tag);
    }

    /**
     * Counts stored rows whose delay_time is above zero; returns 0 for a null database.
     */
    public int getReguCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.getTableReguCount(db, table);
    }

    /**
     * Same caching rule as getCurrentCount, applied to the delayed-row count.
     */
    public int getCachedReguCount(String tag) {
        Integer ct = reguCounts.get(tag);
        if (ct == null || ct == 0) {
            ct = getReguCount(dbHelper.getWritableDatabase(), tag);
            reguCounts.put(tag, ct);
        }
        return reguCounts.get(tag);
    }

    /**
     * The table must have a deleted column, which the base createTable adds only if columnArgs
     * declares it.
     */
    protected void markDeleted(SQLiteDatabase db, String tableName, T entity) {
        ContentValues values = new ContentValues(1);
        values.put("deleted", 1);
        db.update(tableName, values, "_id =?", new String[] {String.valueOf(entity.getId())});
    }

    /**
     * The old count is read first so that the new count is old minus removed; for example, 10
     * cached with 2 flagged rows removed gives 8. The delayed count is not changed here.
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String tableName, String moduleId) {
        int oldCurCount = getCurrentCount(moduleId);
        int deleteCount = db.delete(tableName, "deleted =?", new String[] {"1"});
        LogUtil.d(logTag, "clearDeletedRecords " + deleteCount);
        if (deleteCount > 0) {
            tableCounts.put(moduleId, (oldCurCount - deleteCount));
        }
    }

    /**
     * The order matters: rows flagged by an earlier fallback are removed first, then every
     * non-null entity in the list is flagged, so rows flagged now remain until the next fallback.
     */
    private void deleteBatchFallback(SQLiteDatabase db, String tableName, String moduleId, List<T> list) {
        clearDeletedRecords(db, tableName, moduleId);
        for (T e : list) {
            if (e != null) {
                markDeleted(db, tableName, e);
            }
        }
    }

    /**
     * Does nothing without a network. Otherwise it needs a module config and at least one row,
     * then tells the subclass whether the row count has reached the configured upload count; for
     * example, 50 rows against 50 gives true and 49 gives false.
     */
    protected void checkUpload(String tag) {
        if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(tag);
            if (moduleConfig == null) {
                LogUtil.e(logTag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curCount = getCurrentCount(tag);
            if (curCount == 0) {
                LogUtil.i(logTag, "uploadCount is not enough or curCount is empty");
                return;
            }
            onUploadRequired(tag, (curCount >= moduleConfig.getUploadConfig().getUploadCount()));
        }
    }

    protected abstract P createHelper();

    protected abstract void onUploadRequired(String tag, boolean onConfig);
}
