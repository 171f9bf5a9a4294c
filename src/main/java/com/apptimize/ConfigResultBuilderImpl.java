/*
 * The concrete ConfigResult builder. self() returns this, so chained setters keep this type.
 */
package com.apptimize;

public class ConfigResultBuilderImpl extends ConfigResultBuilder<ConfigResultBuilderImpl> {
    protected ConfigResultBuilderImpl(EntryKind kind) {
        super(kind);
    }

    @Override
    public ConfigResultBuilderImpl self() {
        return this;
    }
}
