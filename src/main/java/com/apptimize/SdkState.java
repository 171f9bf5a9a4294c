package com.apptimize;

/**
 * The running engine's current SDK parameters.
 */
class SdkState {
    static ServerSettings current() {
        ExperimentManager engine = Apptimize.i;
        return engine == null ? null : engine.createRequestContext().getServerSettings();
    }
}
