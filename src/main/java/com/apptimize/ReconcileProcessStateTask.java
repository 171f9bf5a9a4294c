package com.apptimize;

class ReconcileProcessStateTask extends BaseTask {

    final ProcessState from;

    final ProcessState to;

    final ChangeOrigin origin;

    final StateSyncManager manager;

    ReconcileProcessStateTask(final StateSyncManager manager, final ProcessState from,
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
