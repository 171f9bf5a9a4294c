package com.apptimize;

/**
 * Passes the state of complete {@link PendingSettings} to the trace.
 */
class StateNotifier extends FeatureFlags {
    final PendingSettings settings;
    final String state;

    StateNotifier(PendingSettings settings, String state) {
        this.settings = settings;
        this.state = state;
    }

    @Override
    public void run() {
        Tracer.trace(state);
    }
}
