/*
 * Builds a thread pool sized from the processor count, with an unbounded queue and idle threads
 * that can time out.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorProvider extends NamedEntity<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor compute() {
        // One thread more than the processor count, so four processors give five threads.
        final int concurrency = Runtime.getRuntime().availableProcessors();
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                concurrency + 1,
                concurrency + 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 60 idle seconds, so an unused pool drops to no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
