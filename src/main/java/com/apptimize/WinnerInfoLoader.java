/*
 * Loads winner information keyed by string by running a WinnerInfoLoadTask on WorkerThread and
 * returning the map the task stores.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class WinnerInfoLoader extends NamedEntity<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> {

    final ApptimizeOptions options;

    WinnerInfoLoader(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> compute() {
        // Starts as null, so compute returns null if the task stores no map before runAndWait
        // returns.
        final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result =
                new AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>>(null);
        WorkerThread.runAndWait(new WinnerInfoLoadTask(this, result));
        return result.get();
    }
}
