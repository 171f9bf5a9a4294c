/*
 * Applies a group of state inputs through StateSyncManager and then continues the chain. When run,
 * it logs a fixed label and passes the manager, state store, metadata, results, experiment,
 * forced-variant set, hotfix flag and settings snapshot to StateSyncManager.callApplyIfNewer. It
 * then runs the completion callback on the same thread, so any step the callback starts comes
 * after the apply call has returned.
 */
package com.apptimize;

import java.util.Set;

class ForcedVariantsTask extends FeatureFlags {

    final ExperimentResults resultsV3;

    /**
     * Raw Set, so its element type is not checked here; the contents go unchanged to
     * callApplyIfNewer.
     */
    final Set variantsForced;

    final boolean variantsForcedShowHotfixes;

    final FeatureFlags completionCallback;

    final SettingsSnapshot filterState;

    final MetaData metaData;

    final Experiment metaMetaData;

    final StateSyncManager manager;

    final StateStore metaMetaDataManager;

    ForcedVariantsTask(
            StateSyncManager manager,
            StateStore metaMetaDataManager,
            MetaData metaData,
            ExperimentResults resultsV3,
            Experiment metaMetaData,
            Set variantsForced,
            boolean variantsForcedShowHotfixes,
            SettingsSnapshot filterState,
            FeatureFlags completionCallback
    ) {
		this.manager = manager;
		this.metaMetaDataManager = metaMetaDataManager;
		this.metaData = metaData;
		this.resultsV3 = resultsV3;
		this.metaMetaData = metaMetaData;
		this.variantsForced = variantsForced;
		this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
		this.filterState = filterState;
		this.completionCallback = completionCallback;
	}

	@Override
	public void run() {
		SdkLog.debug(StateSyncManager.logTag, LABEL);

		StateSyncManager.callApplyIfNewer(manager, metaMetaDataManager,
		                          metaData,
		                          resultsV3,
		                          metaMetaData,
		                          variantsForced,
		                          variantsForcedShowHotfixes,
		                          filterState);

        // Reached only when callApplyIfNewer returns normally; an exception from it skips the
        // callback.
        completionCallback.run();
	}

    private static final String LABEL;

    // XOR-decodes the obfuscated label
    static {
        char[] chars = "".toCharArray();
        // The key is chosen by index mod 5; for example, index 4 uses key 40.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        LABEL = new String(chars).intern();
    }
}
