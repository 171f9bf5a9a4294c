package com.apptimize;

/**
 * The entry a {@link ConfigResultBuilder} builds.
 */
class ConfigResult extends Flags {
    ConfigResult(ConfigResultBuilder<?> builder) {
        super(builder);
    }
}
