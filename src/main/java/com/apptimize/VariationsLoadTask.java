/*
 * When run, stores the experiment manager's enrollment data, keyed by id, in the shared reference;
 * with no manager, or a state store that reports itself disabled, it returns and leaves the
 * reference unchanged.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class VariationsLoadTask extends Flags {

    final VariationsLoader reader;

    final AtomicReference<Map<Long, Map<String, Object>>> result;

    VariationsLoadTask(VariationsLoader reader, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.experimentManager;
        if (manager == null || (Apptimize.stateStore != null && Apptimize.stateStore.isDisabled())) {
            return;
        }
        result.set(manager.getEnrollmentData());
    }
}
