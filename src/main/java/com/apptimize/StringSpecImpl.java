/*
 * Closes the self-typed builder chain, so setValue returns this concrete type.
 */
package com.apptimize;

class StringSpecImpl extends StringSpec<StringSpecImpl> {
    StringSpecImpl(BuilderSettings settings) {
        super(settings);
    }

    @Override
    protected StringSpecImpl self() {
        return this;
    }
}
