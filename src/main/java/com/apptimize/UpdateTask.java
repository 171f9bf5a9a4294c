package com.apptimize;

/**
 * Applies all tracked trees again with the conditions they have.
 */
class UpdateTask extends NodeContainer {
    UpdateTask(ViewTracker tracker) {
        super(tracker);
    }

    @Override
    public void run() {
        new NodeVisitTask(this).run();
    }
}
