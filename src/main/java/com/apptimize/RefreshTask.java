package com.apptimize;

/**
 * Takes the conditions now in force into a new generation and applies all tracked trees.
 */
class RefreshTask extends NodeContainer {
    final boolean forceOptions;

    RefreshTask(ViewTracker tracker, boolean forceOptions) {
        super(tracker);
        this.forceOptions = forceOptions;
    }

    @Override
    public void run() {
        tracker.idSource.update(tracker.experimentManager.getExperiments());
        new NodeVisitTask(this).run();
        if (forceOptions) {
            tracker.flushPending();
        }
    }
}
