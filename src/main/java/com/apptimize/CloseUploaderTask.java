/*
 * Starts the event uploader if needed and then marks it closed, in that order.
 */
package com.apptimize;

class CloseUploaderTask extends FeatureFlags {
    final EventUploader uploader;
    CloseUploaderTask(EventUploader eventUploader) {
        uploader = eventUploader;
    }

    @Override
    public void run() {
        uploader.ensureStarted();
        uploader.setClosed(true);
    }
}
