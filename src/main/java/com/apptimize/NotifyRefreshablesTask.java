/*
 * Calls refresh on each Refreshable in the manager's experimentListeners, reaching the manager
 * through the ScheduleRefreshablesTask that posted this task.
 */
package com.apptimize;

class NotifyRefreshablesTask extends BaseTask {

    final ScheduleRefreshablesTask task;

    NotifyRefreshablesTask(final ScheduleRefreshablesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (Refreshable refreshable : this.task.manager.experimentListeners) {
            refreshable.refresh();
            // When Flags.singleIteration is set, only the first Refreshable is refreshed.
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
