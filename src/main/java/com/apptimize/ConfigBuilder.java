package com.apptimize;

public class ConfigBuilder extends ResultBuilder<ConfigBuilder> {

    protected ConfigBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ConfigBuilder self() {
        return this;
    }
}
