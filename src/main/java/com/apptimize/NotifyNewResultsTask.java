package com.apptimize;

class NotifyNewResultsTask extends BaseTask {

    final StateSyncManager manager;

    final ExperimentResults newResultsV3;

    NotifyNewResultsTask(final StateSyncManager manager, final ExperimentResults newResultsV3) {
        this.manager = manager;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        EventBus.post(StateSyncManager.logTag, new NotifyObserversWithResultsTask(this));
    }
}
