/*
 * Does nothing when run; it only stores the manager passed in.
 */
package com.apptimize;

class NoOpTask extends BaseTask {

    final ExperimentManager manager;

    NoOpTask(final ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // intentionally empty
    }
}
