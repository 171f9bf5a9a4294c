package com.apptimize;

public class EventDispatcher implements Preprocessor {
    ParametersSink sink;

    public EventDispatcher(ParametersSink sink) {
        this.sink = sink;
    }

    @Override
    public void onBegin(Variant2 node, Flags pipeline) {
        if (node instanceof ExperimentVariant) {
            ParametersBuilder builder = ParametersBuilder.create();
            ((ExperimentVariant) node).addListener(new ListenerWrapper(new SdkParametersListener(this, builder)));
            sink.accept(builder.build());
        }
        pipeline.run();
    }

    @Override
    public void onEnd(Variant2 node, Flags pipeline) {
        pipeline.run();
    }

    public static boolean enabled;
}
