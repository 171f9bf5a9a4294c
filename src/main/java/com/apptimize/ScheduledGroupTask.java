package com.apptimize;

/**
 * Runs the worker thread's pending processing.
 */
class ScheduledGroupTask extends FeatureFlags {
    final WorkerThread owner;

    ScheduledGroupTask(WorkerThread workerThread) {
        owner = workerThread;
    }

    @Override
    public void run() {
        owner.processPending();
    }
}
