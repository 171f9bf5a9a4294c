/*
 * Calls onComplete on each SyncCallback of the outer task's manager, reading the listener list
 * when run executes.
 */
package com.apptimize;

class NotifyObserversOnlyTask extends BaseTask {

    final NotifyObserversAfterCycleTask task;

    NotifyObserversOnlyTask(final NotifyObserversAfterCycleTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        for (SyncCallback listener : this.task.manager.listeners) {
            listener.onComplete();
            // When Flags.singleIteration is set, only the first listener is called.
            if (Flags.singleIteration) {
                break;
            }
        }
    }
}
