/*
 * Lazily created singleton holding two thread pools, returned by calculate() and io(). Both hand
 * tasks over through a SynchronousQueue with no upper thread limit, so a submitted task never
 * waits in a queue: it goes to an idle thread or a new thread is started.
 */
package com.vivo.vipc.databus.utils;

import com.vivo.vipc.databus.interfaces.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Schedulers implements Scheduler {

    private static volatile Schedulers mInstance;

    private ExecutorService calculate;
    private ExecutorService io;

    private Schedulers() {
        // Core size is processors + 1 (9 on an 8-core device); threads beyond the core exit after
        // 60 idle seconds, while core threads are kept.
        calculate = new ThreadPoolExecutor(cpuCount() + 1, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory("Schedulers Dispatcher", false));

        // A larger core of processors × 10 (80 on 8 cores), with a 30-second idle timeout for
        // threads beyond it.
        io = new ThreadPoolExecutor(cpuCount() * 10, Integer.MAX_VALUE,
                30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory("Schedulers", false));
    }

    private static int cpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static Schedulers getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (Schedulers.class) {
            if (mInstance != null) {
                return mInstance;
            } else {
                mInstance = new Schedulers();
            }
        }

        return mInstance;
    }

    /**
     * Every thread of a pool gets the same fixed name; both pools pass false, so their threads are
     * non-daemon.
     */
    private static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    @Override
    public ExecutorService calculate() {
        return calculate;
    }

    @Override
    public ExecutorService io() {
        return io;
    }
}
