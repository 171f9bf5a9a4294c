package com.apptimize;

public class ConfigBuilder2 extends AbstractBuilder<ConfigBuilder2> {
    protected ConfigBuilder2(BuilderSettings settings) {
        super(settings);
    }

    @Override
    public ConfigBuilder2 self() {
        return this;
    }
}
