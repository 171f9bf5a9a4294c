/*
 * Posts a NotifyObserversOnlyTask under StateSyncManager.logTag, which later calls onComplete on
 * each of the manager's listeners.
 */
package com.apptimize;

class NotifyObserversAfterCycleTask extends BaseTask {

    final StateSyncManager manager;

    NotifyObserversAfterCycleTask(final StateSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventBus.post(StateSyncManager.logTag, new NotifyObserversOnlyTask(this));
    }
}
