package com.apptimize;

public abstract class AbstractBuilder<T extends AbstractBuilder<T>> extends EntryBuilder<T, ConfigResult> {
    public AbstractBuilder(BuilderSettings context) {
        super(context);
    }

    @Override
    public ConfigResult build() {
        return new ConfigResult(this);
    }
}
