/*
 * Runs the ten InitSteps phases in a fixed order, from loading settings to scheduling jobs. It
 * then bumps the shared run counter when FeatureFlags.enabled is set.
 */
package com.apptimize;

class InitStepsTask extends FeatureFlags {
    final InitSteps initSteps;

    InitStepsTask(
            InitSteps initSteps
    ) {
        this.initSteps = initSteps;
    }

    @Override
    public void run() {
        // Read before the steps, so the counter ends one past its starting value even if a step
        // changed it.
        int previousRunCount = InitSteps.runCount;

        initSteps.loadSettings();
        initSteps.registerHandlers();
        initSteps.openStorage();
        initSteps.resetState();
        initSteps.startTimers();
        initSteps.initLogger();
        initSteps.connectNetwork();
        initSteps.bindServices();
        initSteps.loadFlags();
        initSteps.scheduleJobs();

        if (FeatureFlags.enabled) {
            InitSteps.runCount = previousRunCount + 1;
        }
    }
}
