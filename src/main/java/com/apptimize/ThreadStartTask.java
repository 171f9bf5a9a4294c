/*
 * Runs as a worker thread's body: it records the current thread and its id on the WorkerThread and
 * then releases the latch, so waiters see both fields set. It then enters the worker's loop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends FeatureFlags {

    final CountDownLatch threadConditionLatch;

    final WorkerThread worker;

    ThreadStartTask(
            WorkerThread worker,
            CountDownLatch threadConditionLatch
    ) {
		this.worker = worker;
		this.threadConditionLatch = threadConditionLatch;
	}

	@Override
	public void run() {
		worker.thread = Thread.currentThread();
		worker.threadId = worker.thread.getId();
		threadConditionLatch.countDown();

		worker.loop();
    }
}
