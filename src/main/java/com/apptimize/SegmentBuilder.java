package com.apptimize;

class SegmentBuilder extends ListBuilder<SegmentBuilder> {

    protected SegmentBuilder(EntryKind settings) {
        super(settings);
    }

    @Override
    protected SegmentBuilder self() {
        return this;
    }
}
