package com.apptimize;

/**
 * Handles a config refresh.
 */
class ConfigRefreshTask extends FeatureFlags {
    final private static String message = "".intern();
    final ConfigManager manager;

    ConfigRefreshTask(ConfigManager config) {
        this.manager = config;
    }

    @Override
    public void run() {
        ApptimizeLogger.debugRelease(ConfigManager.logTag, message);
        manager.refresher.reset();
        manager.fetchConfig();
    }
}
