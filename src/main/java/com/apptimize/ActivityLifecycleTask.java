/*
 * Replays creation and then resumption of one activity through the callbacks wrapper each time it
 * runs, passing null as the saved state.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTask extends FeatureFlags {
    final HostApp host;
    final Activity activity;
    final ActivityCallbacksWrapper wrapper;
    ActivityLifecycleTask(HostApp host, final ActivityCallbacksWrapper wrapper, final Activity activity) {
        this.host = host;
        this.wrapper = wrapper;
        this.activity = activity;
    }
    @Override
    public void run() {
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }
}
