/*
 * Passes the new results, together with the manager's isNotDefault value, to each SyncCallback on
 * the manager.
 */
package com.apptimize;

class NotifyObserversWithResultsTask extends BaseTask {

    final NotifyNewResultsTask task;

    NotifyObserversWithResultsTask(final NotifyNewResultsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (SyncCallback listener : this.task.manager.listeners) {
            // isNotDefault is called once per listener, so each listener gets the value that holds
            // at the moment of its own call.
            listener.onResult(this.task.manager.isNotDefault(), this.task.newResults);
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
