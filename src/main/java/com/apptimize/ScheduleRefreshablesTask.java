/*
 * Posts a NotifyRefreshablesTask under ExperimentManager.TAG, which then refreshes each of this
 * manager's experiment listeners.
 */
package com.apptimize;

class ScheduleRefreshablesTask extends BaseTask {

    final ExperimentManager manager;

    ScheduleRefreshablesTask(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventBus.post(ExperimentManager.TAG, new NotifyRefreshablesTask(this));
    }
}
