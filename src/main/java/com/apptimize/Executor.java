package com.apptimize;

/**
 * Runs a reader's step on the worker thread and waits for it.
 */
final class Executor {
    private Executor() {
    }

    static void execute(Runnable task) {
        WorkerThread.runAndWait(task);
    }
}
