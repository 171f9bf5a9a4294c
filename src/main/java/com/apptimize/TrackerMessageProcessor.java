package com.apptimize;

import org.json.JSONObject;

/**
 * The view tracker's handling of the dashboard's commands: previews go through the tracker's server config,
 * the capture settings are stored, and every change renews the capture.
 */
class TrackerMessageProcessor extends MessageProcessor {
    TrackerMessageProcessor(ViewTracker tracker, Object unused) {
        super(tracker);
    }

    @Override
    void update() {
        tracker.flushPending();
    }

    @Override
    public void onChanged() {
        tracker.refresh();
    }

    @Override
    public void onPreview(JSONObject command) {
        tracker.dispatcher.post(new ConfigStoreTask(this, command));
    }

    @Override
    public void onOverride(JSONObject command) {
    }

    @Override
    public void onForce(JSONObject command) {
    }

    @Override
    public void onClear(JSONObject command) {
        tracker.experimentManager.clearOverrides();
    }

    @Override
    public void onUpdate(JSONObject command) {
        tracker.dispatcher.post(new ConfigStoreTask(this, command));
    }

    @Override
    public void onEvent(JSONObject command) {
    }
}
