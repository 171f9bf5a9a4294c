package com.apptimize;

/**
 * Drops the stack traces that a {@link StackInspector} cached, when the environment asks.
 */
class StackInspectorListener extends FeatureFlags {
    final StackInspector inspector;

    StackInspectorListener(StackInspector inspector) {
        this.inspector = inspector;
    }

    @Override
    public void run() {
        synchronized (inspector) {
            inspector.cache.clear();
        }
    }
}
