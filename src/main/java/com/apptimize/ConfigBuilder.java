package com.apptimize;

public class ConfigBuilder extends ResultBuilder<ConfigBuilder> {

    protected ConfigBuilder(BuilderSettings context) {
        super(context);
    }

    @Override
    public ConfigBuilder self() {
        return this;
    }
}
