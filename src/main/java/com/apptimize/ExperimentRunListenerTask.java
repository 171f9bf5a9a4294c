/*
 * Defers an experiment-run notification: it holds both listener kinds, the variant id and a
 * first-run flag, and when run it passes them with the manager to ExperimentManager.dispatchRun.
 */
package com.apptimize;

class ExperimentRunListenerTask extends FeatureFlags {

    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;

    final boolean firstRun;

    final Apptimize.OnTestRunListener onTestRunListenerCopy;

    final Long variantId;

    final ExperimentManager manager;

    ExperimentRunListenerTask(
            ExperimentManager manager,
            Apptimize.OnExperimentRunListener onExperimentRunListenerCopy,
            Apptimize.OnTestRunListener onTestRunListenerCopy,
            Long variantId,
            boolean firstRun
    ) {
		this.manager = manager;
		this.onExperimentRunListenerCopy = onExperimentRunListenerCopy;
		this.onTestRunListenerCopy = onTestRunListenerCopy;
		this.variantId = variantId;
		this.firstRun = firstRun;
	}

    @Override
    public void run() {
        // The lock is this task object itself, so it serializes only calls that synchronize on the
        // same task instance, not separate tasks for the same manager.
        synchronized (this) {
            ExperimentManager.dispatchRun(
                    manager,
                    onExperimentRunListenerCopy,
                    onTestRunListenerCopy,
                    variantId,
                    firstRun);
        }
    }
}
