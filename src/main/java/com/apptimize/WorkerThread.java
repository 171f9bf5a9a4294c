/*
 * Runs submitted Runnables one at a time, in submission order, on a single lazily started daemon
 * thread. execute appends to the pending list under the instance's monitor and wakes the thread.
 * loop sleeps while the list is empty and then drains it through processPending. runAndWait wraps
 * a task in a FutureTask, queues it and blocks until it finishes, passing its failure on to the
 * caller.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The SDK's one worker thread: runs the engine's notification steps in order, and the public getters' reads.
 */
class WorkerThread {
    static Mode mode;

    private static WorkerThread instance;

    Thread thread;
    long threadId;
    private final LinkedList<Runnable> pending = new LinkedList<Runnable>();

    /**
     * Class-level synchronization makes concurrent first callers share one instance and one
     * thread, and the latch wait keeps get from returning before the new thread has released it.
     */
    private static synchronized WorkerThread get() {
        if (instance == null) {
            instance = new WorkerThread();
            CountDownLatch started = new CountDownLatch(1);
            Thread worker = new Thread(new ThreadStartTask(instance, started), WorkerThread.class.getSimpleName());
            // As a daemon, the worker never keeps the JVM from exiting.
            worker.setDaemon(true);
            worker.start();
            try {
                started.await();
            } catch (InterruptedException e) {
                // If interrupted, the flag is restored and the instance is returned even though
                // the thread may not have released the latch yet.
                Thread.currentThread().interrupt();
            }
        }
        return instance;
    }

    static void execute(Runnable task) {
        WorkerThread worker = get();
        synchronized (worker) {
            worker.pending.add(task);
            worker.notifyAll();
        }
    }

    static void runAndWait(Runnable task) {
        WorkerThread worker = get();
        // Running inline on the worker thread avoids a deadlock: queuing the task and waiting
        // would block the only thread that could ever run it.
        if (Thread.currentThread().getId() == worker.threadId) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<Void>(task, null);
        execute(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            // The wait is abandoned but the task stays queued and may still run later.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Unwraps the task's own exception so the caller sees the original RuntimeException or
            // Error; any other cause is wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    void loop() {
        while (true) {
            synchronized (this) {
                while (pending.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop and the thread, and tasks still pending are
                        // left unrun.
                        return;
                    }
                }
            }
            processPending();
        }
    }

    void processPending() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // The poll happens under the lock, but the task runs outside it, so execute can
                // add work while a task is running.
                task = pending.poll();
            }
            if (task == null) return;
            task.run();
        }
    }
}
