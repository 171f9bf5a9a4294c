/*
 * When run, posts the wrapped task's runnable to that task's tracker.
 */
package com.apptimize;

class MainLoopTask extends Flags {
    final ReRunTask task;

    MainLoopTask(ReRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.tracker.post(this.task.runnable);
    }
}
