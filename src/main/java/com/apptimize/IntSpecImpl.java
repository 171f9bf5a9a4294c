/*
 * Concrete int-valued entry builder whose entry kind is chosen by the caller.
 */
package com.apptimize;

class IntSpecImpl extends IntSpec<IntSpecImpl> {
    IntSpecImpl(EntryKind kind) {
        super(kind);
    }

    /**
     * Returning this lets the inherited setValue chain with the concrete type.
     */
    @Override
    protected IntSpecImpl self() {
        return this;
    }
}
