package com.apptimize;

/**
 * A step that new metadata passes before it is applied. Each step runs the given callback
 * once it is done: {@link #preprocess} for metadata that has just arrived, and
 * {@link #preprocessSync} when stored metadata is applied again, which always finishes.
 */
interface Preprocessor {
    void preprocess(MetaData variant, FeatureFlags callback);

    void preprocessSync(MetaData variant, FeatureFlags callback);
}
