package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * The pipeline stage of forced variants: inside a variant, whether it is one of them.
 */
class KeySet extends AbstractFilter<Variant, Boolean> {
    private final Set<Long> forced;

    KeySet(Set<Long> forced) {
        super(Variant.class, false);
        this.forced = new HashSet<Long>(forced);
    }

    boolean hasForced() {
        return !forced.isEmpty();
    }

    @Override
    protected Boolean apply(Variant variant) {
        return forced.contains(variant.getId());
    }
}
