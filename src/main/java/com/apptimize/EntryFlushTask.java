package com.apptimize;

/**
 * Passes an entry to the uploader when enabled, otherwise to the owner's deferred calls.
 */
class EntryFlushTask extends FeatureFlags {
    final AbstractBuilder2 entryToAddBuilder;
    final EntryStore entryStoreFlushing;
    final EventUploader uploader;
    EntryFlushTask(EventUploader eventUploader, AbstractBuilder2 entryToAddBuilder, EntryStore entryStoreFlushing) {
        this.uploader = eventUploader;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        final String eventName = label;
        if (uploader.owner.handler.getSettings().isEnabled()) {
            uploader.ensureStarted();
            uploader.handleEvent(entryToAddBuilder, entryStoreFlushing);
            if (!Flags.enabled) {
                return;
            }
        }
        uploader.owner.deferred.defer(eventName, entryToAddBuilder, entryStoreFlushing);
    }
    
    private static final String label = "".intern();
}
