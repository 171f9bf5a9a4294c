/*
 * A concrete string entry builder whose self returns this instance, so chained setters keep this
 * type.
 */
package com.apptimize;

class StringSpecImpl extends StringSpec<StringSpecImpl> {
    StringSpecImpl(EntryKind kind) {
        super(kind);
    }

    @Override
    protected StringSpecImpl self() {
        return this;
    }
}
