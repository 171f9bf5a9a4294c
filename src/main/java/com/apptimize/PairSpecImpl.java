package com.apptimize;

class PairSpecImpl extends PairSpec<PairSpecImpl> {
    PairSpecImpl(EntryKind settings) {
        super(settings);
    }

    @Override
    protected PairSpecImpl self() {
        return this;
    }
}
