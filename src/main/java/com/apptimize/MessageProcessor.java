package com.apptimize;

import org.json.JSONObject;

/**
 * Takes the dashboard's commands to the view tracker.
 */
abstract class MessageProcessor implements CommandListener {
    final ViewTracker tracker;

    MessageProcessor(ViewTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Sends the dashboard the current view tree.
     */
    abstract void update();
}
