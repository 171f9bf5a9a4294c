package com.apptimize;

/**
 * An event raised when a view enters a state; its action goes to the user id setter.
 */
class FiredEvent {
    private final String action;

    FiredEvent(String action) {
        this.action = action;
    }

    String getAction() {
        return action;
    }
}
