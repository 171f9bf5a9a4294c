package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTask extends FeatureFlags {
    final ExperimentManager2 manager;
    final Activity activity;
    final ActivityCallbacksWrapper wrapper;
    ActivityLifecycleTask(ExperimentManager2 experimentManager, final ActivityCallbacksWrapper wrapper, final Activity activity) {
        this.manager = experimentManager;
        this.wrapper = wrapper;
        this.activity = activity;
    }
    @Override
    public void run() {
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }
}
