package com.apptimize;

public class ConfigResultBuilderImpl extends ConfigResultBuilder<ConfigResultBuilderImpl> {
    protected ConfigResultBuilderImpl(EntryKind settings) {
        super(settings);
    }

    @Override
    public ConfigResultBuilderImpl self() {
        return this;
    }
}
