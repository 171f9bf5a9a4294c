/*
 * Asks the refresher's engine to refresh, but only while the environment's component is enabled
 * and the engine is non-null; otherwise the task does nothing.
 */
package com.apptimize;

class EnvironmentRefreshTask extends FeatureFlags {
    final Refresher refresher;
    final Environment env;
    EnvironmentRefreshTask(Refresher refresher, Environment environment) {
        this.refresher = refresher;
        this.env = environment;
    }

    @Override
    public void run() {
        if (!env.getComponent().isEnabled()) {
            return;
        }
        if (refresher.engine != null) {
            refresher.engine.refresh();
        }
    }
}
