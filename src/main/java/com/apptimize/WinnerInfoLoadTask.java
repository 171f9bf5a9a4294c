/*
 * When run, stores the experiment manager's instant update and winner infos, keyed by string, in
 * the shared reference; with no manager, or a state store that reports itself disabled, it returns
 * and leaves the reference untouched.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class WinnerInfoLoadTask extends Flags {

    final WinnerInfoLoader reader;

    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    WinnerInfoLoadTask(WinnerInfoLoader reader, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.experimentManager;
        if (manager == null || (Apptimize.stateStore != null && Apptimize.stateStore.isDisabled())) {
            return;
        }
        result.set(manager.getInstantUpdateInfos());
    }
}
