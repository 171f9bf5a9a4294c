package com.apptimize;

/**
 * Refreshes the engine when the dashboard's store reports a result.
 */
class ResultCallbackTask extends BaseTask {
    final ExperimentManager manager;

    ResultCallbackTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.refresh();
    }
}
