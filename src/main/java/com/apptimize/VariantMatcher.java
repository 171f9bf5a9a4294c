package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatcher extends NoOpVisitor {

    final AtomicReference found;
    final long variantId;
    final ExperimentVariant experimentVariant;


    VariantMatcher(ExperimentVariant experimentVariant, long variantId, AtomicReference found) {
        super();
        this.experimentVariant = experimentVariant;
        this.variantId = variantId;
        this.found = found;
    }

    @Override
    public boolean accept(Variant MI) {
        if(MI.getId() == variantId) {
            found.set(MI);
            return true;
        }
        return false;
    }
}
