package com.apptimize;

class ResetFlagTask extends FeatureFlags {
    final EventUploader uploader;
    ResetFlagTask(EventUploader eventUploader) {
        uploader = eventUploader;
    }

    @Override
    public void run() {
        uploader.ensureStarted();
        uploader.setClosed(true);
    }
}
