package com.apptimize;

/**
 * The current session's window, stamped on the saved device state.
 */
class SessionWindow {
    private final Environment environment;

    SessionWindow(Environment environment) {
        this.environment = environment;
    }

    long getStartTime() {
        return environment.getConfig().getSessionStart();
    }

    long getEndTime() {
        return environment.getConfig().getSessionEnd();
    }
}
