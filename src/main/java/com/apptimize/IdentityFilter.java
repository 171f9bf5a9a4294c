/*
 * Filter over Variant values that returns each input unchanged and has a null default.
 */
package com.apptimize;

class IdentityFilter
extends AbstractFilter<Variant, Variant> {
    public IdentityFilter() {
        super(Variant.class, null);
    }

    @Override
    protected Variant apply(Variant value) {
        return value;
    }
}
