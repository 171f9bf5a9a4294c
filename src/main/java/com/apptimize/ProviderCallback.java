package com.apptimize;

/**
 * The engine's side of the {@link ProviderHub}: gives the prefetch the engine's settings snapshot, and tells the
 * engine's refreshables that prefetched lists have arrived.
 */
class ProviderCallback extends BaseTask {
    final ExperimentManager manager;

    ProviderCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    SettingsSnapshot forRevision(int revision) {
        return manager.createRequestContext().withLevel(revision);
    }

    @Override
    public void run() {
        manager.runInBackground();
    }
}
