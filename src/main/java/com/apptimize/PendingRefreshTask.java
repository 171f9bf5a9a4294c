/*
 * Task whose run calls refresh on the experiment manager it was given.
 */
package com.apptimize;

class PendingRefreshTask extends BaseTask {

    final ExperimentManager manager;

    PendingRefreshTask(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.refresh();
    }
}
