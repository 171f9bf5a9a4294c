package com.apptimize;

import android.app.Activity;

/**
 * Refreshes the metadata when a session starts again after the app was in the background: the engine
 * refreshes from what it holds and the {@link ConfigManager} fetches again.
 */
class ConfigSessionListener implements ActivityLifecycleListener {
    final ConfigManager manager;

    ConfigSessionListener(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSessionStarted(Activity activity) {
        EventBus.post(ConfigManager.TAG, new EnvironmentRefreshTask(manager.engine.refresher, manager.environment));
        EventBus.post(ConfigManager.TAG, new ConfigRefreshTask(manager));
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    public void onForeground(Activity activity) {
    }
}
