package com.apptimize;

/**
 * A variable whose value overrides the one a test gives.
 */
class OverrideStyle extends Variable {
    OverrideStyle(String key, Object value) {
        super(key, value);
    }
}
