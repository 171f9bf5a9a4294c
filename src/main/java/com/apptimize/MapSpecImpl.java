package com.apptimize;

class MapSpecImpl extends MapSpec<MapSpecImpl> {
    MapSpecImpl(EntryKind settings) {
        super(settings);
    }

    @Override
    protected MapSpecImpl self() {
        return this;
    }
}
