/*
 * Supplies app-wide background executors through a lazily created singleton: a bounded cached pool
 * and a single-thread executor, chosen by ThreadType or by the executeBy methods. The cached pool
 * hands tasks straight to threads through a SynchronousQueue, so once all 32 threads are busy a
 * task is rejected. The rejection handler passes it to a separately created backup pool with no
 * thread limit and records that pool's active count in a shared ExecuteRecord. Exceptions from
 * submission are caught and logged rather than thrown to callers.
 */
package com.vivo.healthcode.thread;

import com.vivo.healthcode.Utils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolExecutors {
    private static final String TAG = "ThreadPoolExecutors";
    private static final int SHORT_ALIVE_THREAD_COUNT = 10;
    private static final int LONG_ALIVE_THREAD_COUNT = 30;
    private static final int CORE_THREAD_COUNT = 16;
    private static final int MAX_THREAD_COUNT = 32;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size is the CPU count clamped to 4..16: 2 CPUs give 4, 8 give 8 and 24 give 16. The
     * pool itself may grow to 32 threads.
     */
    private static final int CORE_POOL_SIZE = Math.max(4, Math.min(CPU_COUNT, CORE_THREAD_COUNT));
    private static volatile ThreadPoolExecutors INSTANCE;
    private static volatile ThreadPoolExecutor sBackupExecutor;
    private static final int BACKUP_CORE_COUNT = 0;
    private static volatile ExecuteRecord backupEcuteRecord = new ExecuteRecord();
    /**
     * Rejection handler for the cached pool. On first use it creates the backup pool with
     * double-checked locking on the class, then runs the task there. With no core threads, a
     * SynchronousQueue and an Integer.MAX_VALUE maximum, the backup pool starts a thread whenever
     * none is idle, and idle threads end after 10 seconds.
     */
    private static final RejectedExecutionHandler sRunOnSerialPolicy = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPoolExecutor) {
            LogUtils.d(TAG, "rejectedExecution threadPoolExecutor:" + threadPoolExecutor + " r:" + r);
            if (sBackupExecutor == null) {
                synchronized (ThreadPoolExecutors.class) {
                    if (sBackupExecutor == null) {
                        sBackupExecutor = new ThreadPoolExecutor(BACKUP_CORE_COUNT, Integer.MAX_VALUE,
                            SHORT_ALIVE_THREAD_COUNT, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                            THREADFACTORY_BACKUP);
                        sBackupExecutor.allowCoreThreadTimeOut(true);
                    }
                }
            }
            try {
                sBackupExecutor.execute(r);
                // Concurrent rejections each update the record, so its read-modify-write of the
                // counters is done under the record's own monitor.
                synchronized (backupEcuteRecord){
                    backupEcuteRecord.recordBackupExecutor(sBackupExecutor.getActiveCount());
                }
            } catch (Exception e) {
                // A failure from the backup pool is only logged; the task is not retried.
                LogUtils.e(TAG, "sBackupExecutor e:" + e + " r:" + r);
            }
        }
    };
    private static final ThreadFactory THREADFACTORY_BACKUP = new ThreadFactory() {
        // Thread names count up from 1 (backup-1, backup-2, ...). The atomic counter keeps names
        // distinct when threads are created concurrently.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "backup" + '-' + mCount.getAndIncrement());
        }
    };

    private static final ThreadFactory THREADFACTORY_CACHE = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "cache" + '-' + mCount.getAndIncrement());
        }
    };
    private static final ThreadFactory THREADFACTORY_SINGLE = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "single" + '-' + mCount.getAndIncrement());
        }
    };
    /**
     * Runs tasks one at a time, in submission order, on one thread; a thread that dies is replaced
     * and takes the next number.
     */
    private final ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor(THREADFACTORY_SINGLE);

    private final ThreadPoolExecutor mCachedThreadPool;

    private ThreadPoolExecutors() {
        final ThreadPoolExecutor cachedThreadPool = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_THREAD_COUNT,
            LONG_ALIVE_THREAD_COUNT,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            THREADFACTORY_CACHE);
        // Without this handler, a saturated pool would throw RejectedExecutionException under the
        // default abort policy. With it, the overflow goes to the backup pool.
        cachedThreadPool.setRejectedExecutionHandler(sRunOnSerialPolicy);
        mCachedThreadPool = cachedThreadPool;
    }

    /**
     * Double-checked lazy creation; INSTANCE is volatile so other threads see a fully built
     * object.
     */
    public static ThreadPoolExecutors getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        synchronized (ThreadPoolExecutors.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            }
            INSTANCE = new ThreadPoolExecutors();
        }
        return INSTANCE;
    }

    public Executor getCachedTheadPoll() {
        return mCachedThreadPool;
    }

    /**
     * A null command is ignored, and any threadType other than SINGLE_THREAD goes to the cached
     * pool.
     */
    public void execute(Runnable command, int threadType) {
        if (command == null) {
            return;
        }
        try {
            switch (threadType) {
                case ThreadType.CACHE_THREAD:
                    mCachedThreadPool.execute(command);
                    break;
                case ThreadType.SINGLE_THREAD:
                    mSingleThreadPool.execute(command);
                    break;
                default:
                    mCachedThreadPool.execute(command);
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "execute e:" + e);
        }
    }

    public void executeByCache(Runnable command) {
        if (command == null) {
            return;
        }
        try {
            mCachedThreadPool.execute(command);
        } catch (Exception e) {
            LogUtils.e(TAG, "executeByCache e:" + e);
        }
    }

    public void executeBySingle(Runnable command) {
        if (command == null) {
            return;
        }
        try {
            mSingleThreadPool.execute(command);
        } catch (Exception e) {
            LogUtils.e(TAG, "executeBySingle e:" + e);
        }
    }

    public static ExecuteRecord getBackupEcuteRecord(){
        return backupEcuteRecord;
    }
    public static class ThreadType {
        public static final int CACHE_THREAD = 1;
        public static final int SINGLE_THREAD = 2;
    }
}
