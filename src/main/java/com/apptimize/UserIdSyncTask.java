/*
 * Sends a user ID change to the uploader, after ensureStarted, when the queue's component is
 * enabled. The ID is also logged to the deferred log when the component is disabled or
 * Flags.enabled is set, but only if that log exists.
 */
package com.apptimize;

class UserIdSyncTask extends FeatureFlags {
    private final static String EVENT_NAME = "".intern();
    final String userId;
    final EventUploader uploader;
    UserIdSyncTask(EventUploader eventUploader, String userId) {
        this.uploader = eventUploader;
        this.userId = userId;
    }
    @Override
    public void run() {
        final String eventName = EVENT_NAME;

        if (uploader.queue.environment.getComponent().isEnabled()) {
            uploader.ensureStarted();

            uploader.changeUserId(userId);
            if (!Flags.enabled) {
                return;
            }
        }
        if (uploader.queue.deferred != null) {
            uploader.queue.deferred.log(eventName, userId);
        }
    }
}
