/*
 * When run, this task posts a MainLoopTask that wraps the task itself to the EventBus under
 * ActivityTracker's tag. It does not call the stored runnable directly.
 */
package com.apptimize;

class ReRunTask extends Flags {
    final Flags runnable;
    final ActivityTracker tracker;

    ReRunTask(ActivityTracker activityTracker, Flags runnable) {
        super();
        this.tracker = activityTracker;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        EventBus.post(ActivityTracker.TAG, new MainLoopTask(this));
    }
}
