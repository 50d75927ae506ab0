package com.talrizo.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs CPU work (such as blurring bitmaps) off the main thread, one task per core.
 */
public class ComputeExecutor {

    private static final ExecutorService executor =
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
