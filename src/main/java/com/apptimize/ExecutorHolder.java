/*
 * Holds three thread pools in static fields, all guarded by the class lock. create builds all
 * three together and does nothing while they exist. shutdown stops all three and clears the
 * fields, so a later create builds new ones.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The thread pools of the SDK; {@link Apptimize#setup} fills them from {@link ExecutorProvider}.
 */
final class ExecutorHolder {
    static ThreadPoolExecutor executor;
    static ThreadPoolExecutor taskExecutor;
    static ThreadPoolExecutor backgroundExecutor;

    private ExecutorHolder() {
    }

    static synchronized void create() {
        if (executor == null) {
            ExecutorProvider provider = new ExecutorProvider();
            executor = provider.compute();
            taskExecutor = provider.compute();
            backgroundExecutor = provider.compute();
        }
    }

    static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            taskExecutor.shutdown();
            backgroundExecutor.shutdown();
            executor = null;
            taskExecutor = null;
            backgroundExecutor = null;
        }
    }
}
