package com.apptimize;

/**
 * This task forwards the stop timer's call to end the session to the session tracker.
 */
class SessionEndTask extends FeatureFlags {
    final SessionTracker owner;

    SessionEndTask(SessionTracker sessionTracker) {
        owner = sessionTracker;
    }

    @Override
    public void run() {
        owner.endSession();
    }
}
