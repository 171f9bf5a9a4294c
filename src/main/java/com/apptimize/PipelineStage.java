package com.apptimize;

/**
 * The stage type that {@link PipelineBuilder#add} takes.
 */
abstract class PipelineStage<T, R> extends Handler<T, R> {
    static int instanceCount;

    PipelineStage(Class<T> type, R defaultValue) {
        super(type, defaultValue);
    }
}
