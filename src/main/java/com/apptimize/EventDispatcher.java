package com.apptimize;

public class EventDispatcher implements Preprocessor {
    ParametersSink sink;

    public EventDispatcher(ParametersSink sink) {
        this.sink = sink;
    }

    @Override
    public void preprocess(MetaData node, FeatureFlags pipeline) {
        if (node instanceof ExperimentVariant) {
            ParametersBuilder builder = ParametersBuilder.create();
            ((ExperimentVariant) node).accepts(new VisitorFilter(new SdkParametersListener(this, builder)));
            sink.accept(builder.build());
        }
        pipeline.run();
    }

    @Override
    public void preprocessSync(MetaData node, FeatureFlags pipeline) {
        pipeline.run();
    }

    public static boolean enabled;
}
