package com.apptimize;

/**
 * The entry an {@link AbstractBuilder} builds.
 */
class ConfigResult extends Flags {
    ConfigResult(AbstractBuilder<?> builder) {
        super(builder);
    }
}
