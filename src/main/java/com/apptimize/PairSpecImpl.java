/*
 * Concrete pair builder whose self() returns itself, closing the generic type.
 */
package com.apptimize;

class PairSpecImpl extends PairSpec<PairSpecImpl> {
    PairSpecImpl(EntryKind kind) {
        super(kind);
    }

    @Override
    protected PairSpecImpl self() {
        return this;
    }
}
