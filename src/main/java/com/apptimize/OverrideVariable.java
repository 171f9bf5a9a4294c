package com.apptimize;

/**
 * A variable whose value overrides the one a test gives.
 */
class OverrideVariable extends Variable {
    OverrideVariable(String key, Object value) {
        super(key, value);
    }
}
