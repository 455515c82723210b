/*
 * Provides a lazily created singleton holding a single-thread executor and a bounded cached pool,
 * plus a backup pool for work the cached pool rejects. The cached pool hands tasks straight to
 * threads through a SynchronousQueue, so a task is rejected once all 32 threads are busy. The
 * rejection handler then creates the unbounded backup pool on first use, runs the task there, and
 * records the backup pool's active thread count in the shared ExecuteRecord. execute submits only
 * to the single-thread executor.
 */
package com.vivo.healthcode.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import vivo.util.VLog;

/**
 * Holds the shared executors; tasks rejected by the cache pool are handed to a backup pool.
 */
public class ThreadPoolExecutors {
  private static final int cpuCount = Runtime.getRuntime().availableProcessors();

  /**
   * Clamps the CPU count into the range 4 to 16; for example 2 CPUs give 4, 8 give 8, and 24 give
   * 16.
   */
  private static final int corePoolSize = Math.max(4, Math.min(cpuCount, 16));

  private static volatile ThreadPoolExecutors instance;

  private static volatile ExecuteRecord executeRecord = new ExecuteRecord();

  /**
   * volatile so that the double-checked creation in the rejection handler publishes a fully built
   * pool.
   */
  private static volatile ThreadPoolExecutor backupExecutor;

  private static final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPoolExecutor) {
      VLog.d("ThreadPoolExecutors",
        "rejectedExecution threadPoolExecutor:" + threadPoolExecutor + " r:" + r);
      // Double-checked locking on the class object ensures at most one backup pool is created.
      if (backupExecutor == null) {
        synchronized (ThreadPoolExecutors.class) {
          if (backupExecutor == null) {
            // With zero core threads, no upper limit and a SynchronousQueue, each task gets an
            // idle thread or a new one, and idle threads end after 10 seconds.
            backupExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L,
              TimeUnit.SECONDS, new SynchronousQueue<>(), backupThreadFactory);
            backupExecutor.allowCoreThreadTimeOut(true);
          }
        }
      }
      try {
        // If execute throws, for example because a thread cannot be created, the task is logged
        // and not run.
        backupExecutor.execute(r);
        recordBackupExecutor(backupExecutor);
      } catch (Exception e) {
        VLog.e("ThreadPoolExecutors", "sBackupExecutor e:" + e + " r:" + r);
      }
    }

    // Example: active counts 3, 5 and 2 give executeTime 3, max 5, min 2, sum 10 and average
    // ceil(10/3) = 4.
    private void recordBackupExecutor(ThreadPoolExecutor backupExecutor) {
      synchronized (executeRecord) {
        ExecuteRecord sExecuteRecord = executeRecord;
        int activeCount = backupExecutor.getActiveCount();
        try {
          // The first sample seeds min and max, so min does not stay at the initial 0.
          if (sExecuteRecord.executeTime == 0) {
            sExecuteRecord.minActiveCount = activeCount;
            sExecuteRecord.maxActiveCount = activeCount;
          }
          sExecuteRecord.executeTime = sExecuteRecord.executeTime + 1;
          sExecuteRecord.maxActiveCount =
            Math.max(sExecuteRecord.maxActiveCount, activeCount);
          sExecuteRecord.minActiveCount =
            Math.min(sExecuteRecord.minActiveCount, activeCount);
          sExecuteRecord.sumActiveCount =
            sExecuteRecord.sumActiveCount + activeCount;
          sExecuteRecord.averageActiveCount =
            (int) (Math.ceil(
              ((double) sExecuteRecord.sumActiveCount / sExecuteRecord.executeTime)));
          VLog.d("ExecuteRecord", "recordBackupExecutor " + sExecuteRecord.toString());
        } catch (Exception e) {
          VLog.e("ExecuteRecord", "recordBackupExecutor e:" + e);
        }
      }
    }
  };

  private static final ThreadFactory backupThreadFactory = new ThreadFactory() {
    private final AtomicInteger threadIndex = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      // Each factory numbers its threads from 1, giving names such as backup-1 and backup-2.
      return new Thread(runnable, "backup-" + threadIndex.getAndIncrement());
    }
  };
  private static final ThreadFactory cacheThreadFactory = new ThreadFactory() {
    private final AtomicInteger threadIndex = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "cache-" + threadIndex.getAndIncrement());
    }
  };

  private static final ThreadFactory singleThreadFactory = new ThreadFactory() {
    private final AtomicInteger threadIndex = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "single-" + threadIndex.getAndIncrement());
    }
  };

  private final ExecutorService singleExecutor;
  private final ThreadPoolExecutor cacheExecutor;

  private ThreadPoolExecutors() {
    singleExecutor = Executors.newSingleThreadExecutor(singleThreadFactory);
    // Runs between corePoolSize and 32 threads; threads above the core count end after 30 idle
    // seconds.
    final ThreadPoolExecutor cachedExecutor = new ThreadPoolExecutor(
      corePoolSize, 32, 30L,
      TimeUnit.SECONDS, new SynchronousQueue<>(), cacheThreadFactory);
    cachedExecutor.setRejectedExecutionHandler(
      rejectedHandler);
    cacheExecutor = cachedExecutor;
  }

  /**
   * Obtain the singleton instance of ThreadPoolExecutors
   * @return The singleton instance.
   */
  public static ThreadPoolExecutors getInstance() {
    // Double-checked locking; the volatile field makes other threads see a fully constructed
    // instance.
    if (instance != null) {
      return instance;
    }
    synchronized (ThreadPoolExecutors.class) {
      if (instance != null) {
        return instance;
      }
      instance = new ThreadPoolExecutors();
    }
    return instance;
  }

  /**
   * If submission throws, such as a RejectedExecutionException, the error is logged and the task
   * is not run.
   */
  public void execute(Runnable r) {
    try {
      singleExecutor.execute(r);
    } catch (Exception e) {
      VLog.e("ThreadPoolExecutors", "execute e:" + e);
    }
  }
}
