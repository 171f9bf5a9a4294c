/*
 * Loads variations keyed by number by running a VariationsLoadTask on WorkerThread and returning
 * the map the task stores.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class VariationsLoader extends NamedEntity<Map<Long, Map<String, Object>>> {

    final ApptimizeOptions options;

    VariationsLoader(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> compute() {
        // Starts as null, so compute returns null if the task stores no map.
        final AtomicReference<Map<Long, Map<String, Object>>> result =
                new AtomicReference<Map<Long, Map<String, Object>>>(null);
        WorkerThread.runAndWait(new VariationsLoadTask(this, result));
        return result.get();
    }
}
