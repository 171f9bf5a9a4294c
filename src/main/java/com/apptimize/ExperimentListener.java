package com.apptimize;

/**
 * Refreshes the tracked views when new experiment data has been processed.
 */
class ExperimentListener implements Refreshable {
    final ViewTracker tracker;

    ExperimentListener(ViewTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void refresh() {
        tracker.scheduleRefresh(false);
    }
}
