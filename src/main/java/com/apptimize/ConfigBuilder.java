/*
 * Concrete ResultBuilder that closes the self-type pattern by returning itself from self().
 */
package com.apptimize;

public class ConfigBuilder extends ResultBuilder<ConfigBuilder> {

    protected ConfigBuilder(EntryKind context) {
        super(context);
    }

    @Override
    public ConfigBuilder self() {
        return this;
    }
}
