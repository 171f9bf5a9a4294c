/*
 * Carries one state change, with its old state, new state and origin; run posts an
 * ObserverNotifyTask wrapping this task on the event bus under the sync manager's log tag.
 */
package com.apptimize;

class NotifyStateChangeTask extends BaseTask {

    final ProcessState from;

    final ProcessState to;

    final ChangeOrigin origin;

    final StateSyncManager manager;

    NotifyStateChangeTask(final StateSyncManager manager, final ProcessState from,
                              final ProcessState to, final ChangeOrigin origin) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.origin = origin;
    }

    @Override
    public void run() {
        EventBus.post(StateSyncManager.logTag, new ObserverNotifyTask(this));
    }
}
