/*
 * Delivers one experiment-run event. When run, it passes the variant's experiment name, its
 * variant name and the firstRun flag to the listener captured at construction.
 */
package com.apptimize;

class NotifyExperimentRunTask extends BaseTask {

    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;

    final Variant abVariant;

    final boolean firstRun;

    final ExperimentManager manager;

    NotifyExperimentRunTask(final ExperimentManager manager,
                            final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy, final Variant abVariant,
                            final boolean firstRun) {
        this.manager = manager;
        this.onExperimentRunListenerCopy = onExperimentRunListenerCopy;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // The listener and the variant must both be non-null, because both are dereferenced with
        // no check.
        this.onExperimentRunListenerCopy.onExperimentRun(this.abVariant.getExperimentName(),
                this.abVariant.getVariantName(), this.firstRun);
    }
}
