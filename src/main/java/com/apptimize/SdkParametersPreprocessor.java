/*
 * For version-4 metadata, gathers the SDK parameters by visiting the tree, hands them to the sink
 * and then runs the pipeline. Other metadata, and the synchronous path, just run the pipeline.
 */
package com.apptimize;

public class SdkParametersPreprocessor implements Preprocessor {
    ParametersSink sink;

    public SdkParametersPreprocessor(ParametersSink sink) {
        this.sink = sink;
    }

    @Override
    public void preprocess(MetaData node, FeatureFlags pipeline) {
        if (node instanceof MetaDataV4) {
            ParametersBuilder builder = ParametersBuilder.create();
            ((MetaDataV4) node).accepts(new VisitorFilter(new SdkParametersListener(this, builder)));
            sink.accept(builder.build());
        }
        // The pipeline runs last, after the sink has the parameters, whatever the node type.
        pipeline.run();
    }

    @Override
    public void preprocessSync(MetaData node, FeatureFlags pipeline) {
        pipeline.run();
    }

    public static boolean enabled;
}
