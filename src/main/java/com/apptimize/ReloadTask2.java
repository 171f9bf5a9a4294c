package com.apptimize;

class ReloadTask2 extends BaseTask {

    final ExperimentManager manager;

    ReloadTask2(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.refresh();
    }
}
