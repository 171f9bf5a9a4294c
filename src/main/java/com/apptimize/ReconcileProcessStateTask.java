package com.apptimize;

class ReconcileProcessStateTask extends BaseTask {

    final ProcessState from;

    final ProcessState to;

    final OtherProcessListener onOtherProcess;

    final StateSyncManager manager;

    ReconcileProcessStateTask(final StateSyncManager manager, final ProcessState from,
                              final ProcessState to, final OtherProcessListener onOtherProcess) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    @Override
    public void run() {
        EventBus.post(StateSyncManager.logTag, new ObserverNotifyTask(this));
    }
}
