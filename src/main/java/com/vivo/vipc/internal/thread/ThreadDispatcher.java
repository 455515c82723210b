/*
 * Runs posted work one task at a time, in posting order, on a single background thread that the
 * whole process shares.
 */
package com.vivo.vipc.internal.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The bus's one background thread. */
public class ThreadDispatcher {
    private static final ThreadDispatcher sInstance = new ThreadDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadDispatcher getInstance() {
        return sInstance;
    }

    /**
     * Returns at once; the task runs later on the background thread, after any tasks posted before
     * it.
     */
    public void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
