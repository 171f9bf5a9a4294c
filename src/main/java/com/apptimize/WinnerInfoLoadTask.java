package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * When run, reads the instant-update and winner infos from the ExperimentManager in Apptimize.i
 * and stores them in the shared AtomicReference. It leaves the reference untouched when there is
 * no manager or Apptimize.o reports isDisabled().
 */
class WinnerInfoLoadTask extends Flags {

    final WinnerInfoLoader reader;

    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    WinnerInfoLoadTask(WinnerInfoLoader reader, AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.reader = reader;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager manager = Apptimize.i;
        // On either early return the reference keeps whatever value it already held, which may be
        // null.
        if (manager == null || (Apptimize.o != null && Apptimize.o.isDisabled())) {
            return;
        }
        result.set(manager.getInstantUpdateInfos());
    }
}
