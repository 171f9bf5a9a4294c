/*
 * Looks up the loader's variable in the experiment manager, copies a numeric value into the shared
 * AtomicInteger and enrolls the key, unless there is no manager or the state store reports the SDK
 * disabled.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

class IntVariableLoadTask extends Flags {

    final IntVariableLoader loader;

    final AtomicInteger result;

    IntVariableLoadTask(IntVariableLoader loader, AtomicInteger result) {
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
        // A non-numeric value leaves result unchanged but the key is still enrolled; intValue
        // truncates, so 2.9 becomes 2.
        if (variable.getValue() instanceof Number) {
            result.set(((Number) variable.getValue()).intValue());
        }
        manager.enrollByKey(loader.varName);
    }
}
