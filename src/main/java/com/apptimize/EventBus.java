/*
 * Keeps one single-thread executor per queue name, made on first use and stored in a static map.
 * Tasks posted under a name run in posting order on that queue's thread. The run method blocks the
 * caller until its task ends and rethrows the task's failure.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Named serial queues: the tasks posted under one name run one after another on that queue's thread.
 */
final class EventBus {
    /**
     * Only touched inside the synchronized queue method; no entry is ever removed, so each name
     * keeps its executor and thread.
     */
    private static final Map<String, ExecutorService> queues = new HashMap<String, ExecutorService>();

    private EventBus() {
    }

    private static synchronized ExecutorService queue(String name) {
        ExecutorService queue = queues.get(name);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(new QueueThreads(name));
            queues.put(name, queue);
        }
        return queue;
    }

    static Future<?> post(String name, Runnable task) {
        return queue(name).submit(task);
    }

    static Future<?> post(String name, Runnable task, String description) {
        return post(name, task);
    }

    static void run(String name, Runnable task) {
        try {
            post(name, task).get();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag; the task may still run after run returns.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // RuntimeExceptions and Errors from the task are rethrown as they are; any other cause
            // is wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    private static final class QueueThreads implements ThreadFactory {
        private final String name;

        QueueThreads(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, name);
            // Daemon threads, so an idle queue does not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
