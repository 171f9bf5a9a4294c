package com.apptimize;

class StringSpecImpl extends StringSpec<StringSpecImpl> {
    StringSpecImpl(EntryKind settings) {
        super(settings);
    }

    @Override
    protected StringSpecImpl self() {
        return this;
    }
}
