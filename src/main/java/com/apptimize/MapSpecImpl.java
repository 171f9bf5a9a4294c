/*
 * Fixes MapSpec's self type to MapSpecImpl; self() returns this instance.
 */
package com.apptimize;

class MapSpecImpl extends MapSpec<MapSpecImpl> {
    MapSpecImpl(BuilderSettings settings) {
        super(settings);
    }

    @Override
    protected MapSpecImpl self() {
        return this;
    }
}
