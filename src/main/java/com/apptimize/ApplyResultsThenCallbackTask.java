/*
 * Applies a set of experiment results to the manager, then runs a follow-up task, in that order
 * and on the same thread.
 */
package com.apptimize;

class ApplyResultsThenCallbackTask extends BaseTask {

    final ExperimentManager manager;

    final ExperimentResults resultsV3;

    final BaseTask completionCallback;

    ApplyResultsThenCallbackTask(final ExperimentManager manager,
                                 final ExperimentResults resultsV3, final BaseTask completionCallback) {
        this.manager = manager;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        this.manager.applyConfig(this.resultsV3);
        // The follow-up runs only if applyConfig returns normally; if applyConfig throws, it is
        // skipped.
        this.completionCallback.run();
    }
}
