package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * Hands the engine's tasks to the task executor, which runs them in order on the task queue.
 */
class TaskQueue {
    static final String queueName = TaskQueue.class.getSimpleName();
    static final String REPORTING = queueName + ".reporting";

    private final ExecutorService executor;

    TaskQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void enqueue(BaseTask task) {
        executor.submit(new PostRunnableTask(this, task));
    }
}
