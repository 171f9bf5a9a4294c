/*
 * Appends every variant handed to visitVariant to the caller's list, which the caller reads
 * afterwards, and returns true each time.
 */
package com.apptimize;

import java.util.List;

/**
 * Collects the variants of the metadata's tests.
 */
class VariantCollector extends EventVisitor {
    final List variants;

    VariantCollector(MetaDataV4 variant, List variants) {
        this.variants = variants;
    }

    @Override
    public boolean visitVariant(Variant found) {
        this.variants.add(found);
        return true;
    }
}
