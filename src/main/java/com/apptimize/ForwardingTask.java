package com.apptimize;

/**
 * This task forwards a call to update the activity tracker.
 */
class ForwardingTask extends FeatureFlags {
    final ActivityTracker2 owner;

    ForwardingTask(ActivityTracker2 activityTracker) {
        owner = activityTracker;
    }

    @Override
    public void run() {
        owner.onSessionStart();
    }
}
