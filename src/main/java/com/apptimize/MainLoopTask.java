/*
 * When run, posts the ReRunTask's runnable through that task's this$0.
 */
package com.apptimize;

class MainLoopTask extends Flags {
    final ReRunTask task;

    MainLoopTask(ReRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.this$0.post(this.task.runnable);
    }
}
