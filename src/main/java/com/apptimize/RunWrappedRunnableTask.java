/*
 * Runs the runnable held by the PostRunnableTask that posted it, on whichever thread executes this
 * task.
 */
package com.apptimize;

class RunWrappedRunnableTask extends BaseTask {

    final PostRunnableTask task;

    RunWrappedRunnableTask(final PostRunnableTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.runnable.run();
    }
}
