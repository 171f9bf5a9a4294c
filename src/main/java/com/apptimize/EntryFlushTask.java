/*
 * Checks whether the component is enabled when the task runs, not when it is built, so a component
 * switched between those two moments changes where the entry goes.
 */
package com.apptimize;

/**
 * Passes an entry to the uploader when enabled, otherwise to the owner's deferred calls.
 */
class EntryFlushTask extends FeatureFlags {
    final EntryBuilder entry;
    final Priority priority;
    final EventUploader uploader;
    EntryFlushTask(EventUploader eventUploader, EntryBuilder entry, Priority priority) {
        this.uploader = eventUploader;
        this.entry = entry;
        this.priority = priority;
    }

    @Override
    public void run() {
        final String eventName = label;
        if (uploader.queue.environment.getComponent().isEnabled()) {
            uploader.ensureStarted();
            uploader.handleEvent(entry, priority);
            // When the component is enabled, the entry is handled after ensureStarted, and it also
            // reaches the deferred log only if Flags.enabled is set and that log is non-null.
            if (!Flags.enabled) {
                return;
            }
        }
        if (uploader.queue.deferred != null) {
            uploader.queue.deferred.log(eventName, entry, priority);
        }
    }
    
    private static final String label = "".intern();
}
