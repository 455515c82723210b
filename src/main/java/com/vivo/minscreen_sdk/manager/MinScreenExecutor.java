package com.vivo.minscreen_sdk.manager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the mini-screen work, so that callers on the main thread don't wait.
 */
public final class MinScreenExecutor implements Executor {
    private static final MinScreenExecutor INSTANCE = new MinScreenExecutor();
    private final ExecutorService service = Executors.newSingleThreadExecutor();

    public static MinScreenExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        service.execute(runnable);
    }
}
