package com.apptimize;

import java.lang.reflect.Method;

/**
 * Builds a {@link TaggedLogger} over the {@link CrossProcessInvoker} of a {@link MethodRegistry}; each call it records
 * carries the time in microseconds.
 */
class TaggedLoggerBuilder implements Session {
    private final MethodRegistry registry;

    TaggedLoggerBuilder(Object owner) {
        registry = new MethodRegistry(owner);
    }

    TaggedLoggerBuilder withMethod(String name, Method method) {
        registry.register(name, method);
        return this;
    }

    TaggedLogger build(Environment.Component component) {
        return new TaggedLogger(this, registry.build(component));
    }

    @Override
    public long getId() {
        return System.currentTimeMillis() * 1000L;
    }
}
