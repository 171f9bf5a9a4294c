/*
 * Runs the metadata through the preprocessor from the source. It passes a completion that
 * StateSyncManager.callCreateCompletion builds from the metadata, the source's getSource value and
 * the callback.
 */
package com.apptimize;

final class PreprocessTask extends FeatureFlags {

    final MetaData metaData;

    final PreprocessorSource preprocessors;

    final FeatureFlags completionCallback;

    PreprocessTask(
            PreprocessorSource preprocessors,
            FeatureFlags completionCallback,
            MetaData metaData
    ) {
		this.preprocessors = preprocessors;
		this.completionCallback = completionCallback;
		this.metaData = metaData;
	}

	@Override
	public void run() {
        // With no source, the callback runs directly, and the task returns here while
        // Flags.enabled is false.
        if (preprocessors == null) {
			completionCallback.run();
			if (!Flags.enabled) {
				return;
			}
        }

        Preprocessor preprocessor = (Preprocessor) preprocessors.getPreprocessor();

		preprocessor.preprocessSync(metaData, StateSyncManager.callCreateCompletion(metaData, preprocessors.getSource(), completionCallback));
    }
}
