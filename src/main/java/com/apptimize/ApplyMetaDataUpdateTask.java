/*
 * Applies one received metadata update when run. Unless the store already holds a newer update for
 * the same app identifier, it stores the new experiment in the StateStore. It then passes the new
 * metadata, the previous results, the forced variants and a filter state set to this update's
 * sequence number to StateSyncManager.callProcessEvents. Last, it runs the optional completion
 * callback. Every input is fixed as a final field at construction, so one task carries exactly one
 * update.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetaDataUpdateTask extends BaseTask {

    final ExperimentResults previousResultsV3;

    final Set variantsForced;

    final boolean variantsForcedShowHotfixes;

    final Experiment newMetaMetaData;

    final MetaDataV4 newMetaData;

    final StateStore metaMetaDataManager;

    final int sequenceNumber;

    final SettingsSnapshot filterState;

    final FeatureFlags completionCallback;

    final StateSyncManager manager;

    ApplyMetaDataUpdateTask(final StateSyncManager manager,
                            final StateStore metaMetaDataManager, final int sequenceNumber,
                            final Experiment newMetaMetaData, final MetaDataV4 newMetaData,
                            final ExperimentResults previousResultsV3, final Set variantsForced,
                            final boolean variantsForcedShowHotfixes, final SettingsSnapshot filterState,
                            final FeatureFlags completionCallback) {
        this.manager = manager;
        this.metaMetaDataManager = metaMetaDataManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        Experiment current = this.metaMetaDataManager.getExperiment();
        // The sequence test is strict. With a stored sequence number of 7 and this task's 5, the
        // update is dropped. With 5 and 5, it is applied again. A stored experiment with a null
        // variant, or a variant that differs from AppIdentifier.get(), never blocks the update.
        if (current != null && current.getTargeting().getSequenceNumber() > this.sequenceNumber
                && current.getVariant() != null && AppIdentifier.get().equals(current.getVariant())) {
            // keep the stored data when it is newer and belongs to the same app identifier
            return;
        }
        this.metaMetaDataManager.put(this.newMetaMetaData);
        StateSyncManager.callProcessEvents(this.manager, this.newMetaData, this.previousResultsV3, this.newMetaMetaData,
                this.variantsForced, this.variantsForcedShowHotfixes,
                this.filterState.withLevel(this.sequenceNumber));
        // The callback is optional. When the early return is taken, it is never run.
        if (this.completionCallback != null) {
            this.completionCallback.run();
        }
    }
}
