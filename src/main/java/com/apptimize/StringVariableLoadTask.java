/*
 * Looks up the loader's variable on the experiment manager and, when its value is a String, stores
 * it in the shared result. In every other case the result is left untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringVariableLoadTask extends Flags {

    final StringVariableLoader loader;

    final AtomicReference<String> result;

    StringVariableLoadTask(StringVariableLoader loader, AtomicReference<String> result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.experimentManager;
        if (manager == null || (Apptimize.stateStore != null && Apptimize.stateStore.isDisabled())) {
            return;
        }
        Variable variable = manager.getVariable(loader.varName);
        if (variable == null) return;
        if (variable.getValue() instanceof String) {
            result.set((String) variable.getValue());
        }
        // Enrolls by the variable's name whenever the variable exists, even when its value was not
        // a String.
        manager.enrollByKey(loader.varName);
    }
}
