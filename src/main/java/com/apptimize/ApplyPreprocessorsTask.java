/*
 * Runs one step of a preprocessor chain over a MetaData. With no source, it just runs the
 * completion callback. Otherwise it hands the metadata to the current preprocessor, along with a
 * completion built from the next link of the chain and the final callback.
 */
package com.apptimize;

final class ApplyPreprocessorsTask extends BaseTask {

    final PreprocessorSource preprocessors;

    final FeatureFlags completionCallback;

    final MetaData metaData;

    ApplyPreprocessorsTask(final PreprocessorSource preprocessors,
                           final FeatureFlags completionCallback, final MetaData metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        // A null source ends the chain. completionCallback must then be non-null, because it is
        // called directly.
        if (this.preprocessors == null) {
            this.completionCallback.run();
        } else {
            this.preprocessors.getPreprocessor().preprocess(
                    this.metaData, StateSyncManager.createFallbackCompletion(this.metaData,
                            this.preprocessors.getNext(), this.completionCallback));
        }
    }
}
