/*
 * Concrete IntSpec whose self() returns this, closing the generic self-type.
 */
package com.apptimize;

class IntSpecImpl extends IntSpec<IntSpecImpl> {
    IntSpecImpl(BuilderSettings settings) {
        super(settings);
    }

    @Override
    protected IntSpecImpl self() {
        return this;
    }
}
