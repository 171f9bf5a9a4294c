package com.apptimize;

class SegmentBuilder extends ListBuilder<SegmentBuilder> {

    protected SegmentBuilder(BuilderSettings settings) {
        super(settings);
    }

    @Override
    protected SegmentBuilder self() {
        return this;
    }
}
