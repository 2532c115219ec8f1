/*
 * Two shared executors are created when the class loads. The single-thread one runs its tasks one
 * at a time in the order they are given; the fixed one runs up to four at once.
 */
package com.dorlavio.core.libcommon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared worker pools: one serial queue (download steps, sync callables, that run one
 * after another) and one fixed pool for the work that waits on them.
 */
public class ThreadTool {
    public static ExecutorService executorServiceSingle = Executors.newSingleThreadExecutor();
    public static ExecutorService executorServiceFixed = Executors.newFixedThreadPool(4);
}
