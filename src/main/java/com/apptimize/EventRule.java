package com.apptimize;

/**
 * An action run when a view is paused or resumed, as its trigger says.
 */
class EventRule {
    private final String trigger;
    private final String action;

    EventRule(String trigger, String action) {
        this.trigger = trigger;
        this.action = action;
    }

    String getTrigger() {
        return trigger;
    }

    String getAction() {
        return action;
    }
}
