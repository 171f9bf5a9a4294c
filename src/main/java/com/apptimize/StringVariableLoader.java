/*
 * Loads a string variable by running a StringVariableLoadTask on WorkerThread and returning the
 * string the task leaves in a shared holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableLoader extends NamedEntity<String> {

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    StringVariableLoader(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String compute() {
        // Seeded with the default, so the default comes back if the task never replaces it.
        final AtomicReference<String> toReturn = new AtomicReference<String>(defaultValue);
        WorkerThread.runAndWait(new StringVariableLoadTask(this, toReturn));
        return toReturn.get();
    }
}
