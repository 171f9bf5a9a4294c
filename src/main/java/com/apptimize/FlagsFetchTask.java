/*
 * Copies the engine's metadata state flags into the shared reference for a caller that reads it
 * afterwards. When no engine exists, or the store reports the SDK disabled, it returns without
 * setting anything, and the reference keeps whatever it held.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

class FlagsFetchTask extends Flags {

    final MetadataFlagsReader reader;

    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result;

    FlagsFetchTask(MetadataFlagsReader reader, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.experimentManager;
        if (manager == null || (Apptimize.stateStore != null && Apptimize.stateStore.isDisabled())) {
            return;
        }
        result.set(manager.getMetadataStateFlags());
    }
}
