/*
 * Asks the experiment manager for one user attribute, named by the reader, and puts the answer
 * into the shared result reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class AttributeFetchTask extends Flags {

    final SyncAttributeReader reader;

    final AtomicReference<Object> result;

    AttributeFetchTask(SyncAttributeReader reader, AtomicReference<Object> result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.experimentManager;
        // If there is no manager or the state store reports the SDK disabled, it returns without
        // writing, so the reference keeps its earlier value.
        if (manager == null || (Apptimize.stateStore != null && Apptimize.stateStore.isDisabled())) {
            return;
        }
        result.set(manager.getAttribute(EventType.USER, reader.attributeName));
    }
}
