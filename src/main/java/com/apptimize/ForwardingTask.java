package com.apptimize;

/**
 * This task forwards a call to update the activity tracker.
 */
class ForwardingTask extends FeatureFlags {
    final SessionTracker owner;

    ForwardingTask(SessionTracker sessionTracker) {
        owner = sessionTracker;
    }

    @Override
    public void run() {
        owner.endSession();
    }
}
