package com.apptimize;

import android.app.Activity;

/**
 * With the hook engine, re-applies the tracked views when an activity starts, as hooked setters may have run.
 */
class ActivityStateListener implements ApplicationCallbacks.ActivityListener {
    final ViewTracker tracker;

    ActivityStateListener(ViewTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.postUpdate();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
