/*
 * Loads an integer variable by running an IntVariableLoadTask on WorkerThread and returning the
 * value the task leaves in a shared counter.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableLoader extends NamedEntity<Integer> {

    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntVariableLoader(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer compute() {
        // Seeded with the default, so the default comes back if the task never overwrites it.
        final AtomicInteger result = new AtomicInteger(defaultValue);
        WorkerThread.runAndWait(new IntVariableLoadTask(this, result));
        return result.get();
    }
}
