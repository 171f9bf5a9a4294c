package com.apptimize;

class IntSpecImpl extends IntSpec<IntSpecImpl> {
    IntSpecImpl(EntryKind settings) {
        super(settings);
    }

    @Override
    protected IntSpecImpl self() {
        return this;
    }
}
