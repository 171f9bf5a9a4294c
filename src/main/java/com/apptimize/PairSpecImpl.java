/*
 * The concrete PairSpec; self() returns this so inherited setters chain.
 */
package com.apptimize;

class PairSpecImpl extends PairSpec<PairSpecImpl> {
    PairSpecImpl(BuilderSettings settings) {
        super(settings);
    }

    @Override
    protected PairSpecImpl self() {
        return this;
    }
}
