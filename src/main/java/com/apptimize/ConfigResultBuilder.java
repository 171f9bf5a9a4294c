/*
 * Base for builders whose build() wraps their fields in a ConfigResult. Subclasses supply self().
 */
package com.apptimize;

public abstract class ConfigResultBuilder<T extends ConfigResultBuilder<T>> extends EntryBuilder<T, ConfigResult> {
    public ConfigResultBuilder(EntryKind kind) {
        super(kind);
    }

    @Override
    public ConfigResult build() {
        return new ConfigResult(this);
    }
}
