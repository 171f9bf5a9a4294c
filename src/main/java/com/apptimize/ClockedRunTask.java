/*
 * Wraps another task so that each run first records the clock's current time as the
 * ScheduledTask's startTime, then runs the wrapped task.
 */
package com.apptimize;

class ClockedRunTask extends Flags {
    final Clock clock;
    final Flags runnable;
    final ScheduledTask task;

    ClockedRunTask(ScheduledTask scheduledTask, Clock clock, Flags runnable) {
        super();
        this.task = scheduledTask;
        this.clock = clock;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The time is stored under the ScheduledTask's monitor, so other code that synchronizes on
        // the same task reads a consistent value. The wrapped task runs after the lock is
        // released, so its work does not block them.
        synchronized (this.task) {
            this.task.startTime = this.clock.now();
        }
        this.runnable.run();
    }
}
