package com.apptimize;

/**
 * The steps of a start, in the order {@link InitStepsTask} runs them.
 */
abstract class InitSteps {
    static int runCount;

    abstract void loadSettings();

    abstract void registerHandlers();

    abstract void openStorage();

    abstract void resetState();

    abstract void startTimers();

    abstract void initLogger();

    abstract void connectNetwork();

    abstract void bindServices();

    abstract void loadFlags();

    abstract void scheduleJobs();
}
