/*
 * Marks the owning response task's config manager as refreshing; ResponseHandleTask passes it as
 * the callback for the recorded event.
 */
package com.apptimize;

class ReloadConfigTask extends FeatureFlags {
    final ResponseHandleTask owner;
    ReloadConfigTask(final ResponseHandleTask responseHandleTask) {
        owner = responseHandleTask;
    }

    @Override
    public void run() {
        ConfigManager.setRefreshing(owner.manager, true);
    }
}
