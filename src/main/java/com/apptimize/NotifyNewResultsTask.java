/*
 * Posts a NotifyObserversWithResultsTask under StateSyncManager.logTag. That task reads this
 * task's manager and new results to notify the manager's listeners.
 */
package com.apptimize;

class NotifyNewResultsTask extends BaseTask {

    final StateSyncManager manager;

    final ExperimentResults newResults;

    NotifyNewResultsTask(final StateSyncManager manager, final ExperimentResults newResults) {
        this.manager = manager;
        this.newResults = newResults;
    }

    @Override
    public void run() {
        EventBus.post(StateSyncManager.logTag, new NotifyObserversWithResultsTask(this));
    }
}
