/*
 * Delegates to the store flusher's flush each time it runs.
 */
package com.apptimize;

class FlushTask extends FeatureFlags {
    final StoreFlusher owner;
    FlushTask(StoreFlusher flusher) {
        owner = flusher;

    }

    @Override
    public void run() {
        owner.flush();
    }
}
