/*
 * When run, flushes the view tracker's pending work.
 */
package com.apptimize;

class ActivityStopTask extends Flags {
    final ViewTracker tracker;

    ActivityStopTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.flushPending();
    }
}
