package com.apptimize;

/**
 * A pipeline stage that maps the nodes of one type to a value.
 */
abstract class AbstractFilter<T, R> extends PipelineStage<T, R> {
    static int flag;

    AbstractFilter(Class<T> type, R defaultValue) {
        super(type, defaultValue);
    }
}
