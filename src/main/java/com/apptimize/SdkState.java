package com.apptimize;

/**
 * The running engine's current SDK parameters.
 */
class SdkState {
    static ServerSettings current() {
        ExperimentManager engine = Apptimize.experimentManager;
        return engine == null ? null : engine.createRequestContext().getServerSettings();
    }
}
