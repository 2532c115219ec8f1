/*
 * Queues jobs on one background thread, so they run one at a time in the order submitted; execute
 * does not block the caller, and the executor is never shut down here.
 */
package com.minobex.ns.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs small jobs (cache writes and the like) off the main thread. */
public class AppOperator {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void runOnThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
