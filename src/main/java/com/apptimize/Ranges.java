package com.apptimize;

import java.util.Collections;
import java.util.List;

/**
 * The bucket ranges of an {@link Allocation}.
 */
class Ranges {
    private final List<Bound> bounds;

    Ranges(List<Bound> bounds) {
        this.bounds = Collections.unmodifiableList(bounds);
    }

    Iterable<Bound> getBounds() {
        return bounds;
    }
}
