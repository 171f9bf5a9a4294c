/*
 * Concrete list builder whose self type makes chained calls return SegmentBuilder.
 */
package com.apptimize;

class SegmentBuilder extends ListBuilder<SegmentBuilder> {

    protected SegmentBuilder(EntryKind kind) {
        super(kind);
    }

    @Override
    protected SegmentBuilder self() {
        return this;
    }
}
