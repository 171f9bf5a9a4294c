/*
 * Visitor that finds the Variant whose id equals a given id. It stores that Variant in a
 * caller-supplied AtomicReference and returns true for it. NoOpVisitor rejects every other event
 * type.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatcher extends NoOpVisitor {

    final AtomicReference found;
    final long variantId;
    final MetaDataV4 experimentVariant;


    VariantMatcher(MetaDataV4 experimentVariant, long variantId, AtomicReference found) {
        super();
        this.experimentVariant = experimentVariant;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean accept(Variant variant) {
        if(variant.getId() == variantId) {
            found.set(variant);
            return true;
        }
        return false;
    }
}
