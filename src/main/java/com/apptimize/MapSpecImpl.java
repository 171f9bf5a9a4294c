/*
 * Concrete MapSpec; self returns this, so chained setters keep this type.
 */
package com.apptimize;

class MapSpecImpl extends MapSpec<MapSpecImpl> {
    MapSpecImpl(EntryKind kind) {
        super(kind);
    }

    @Override
    protected MapSpecImpl self() {
        return this;
    }
}
