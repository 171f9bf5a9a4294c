package com.apptimize;

/**
 * Passes an entry to the uploader when enabled, otherwise to the owner's deferred calls.
 */
class EntryFlushTask extends FeatureFlags {
    final EntryBuilder entryToAddBuilder;
    final Priority entryStoreFlushing;
    final EventUploader uploader;
    EntryFlushTask(EventUploader eventUploader, EntryBuilder entryToAddBuilder, Priority entryStoreFlushing) {
        this.uploader = eventUploader;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        final String eventName = label;
        if (uploader.queue.environment.getSettings().isEnabled()) {
            uploader.ensureStarted();
            uploader.handleEvent(entryToAddBuilder, entryStoreFlushing);
            if (!Flags.enabled) {
                return;
            }
        }
        if (uploader.queue.deferred != null) {
            uploader.queue.deferred.log(eventName, entryToAddBuilder, entryStoreFlushing);
        }
    }
    
    private static final String label = "".intern();
}
