/*
 * Filter that tells whether the target range's bucket lies inside any of an allocation's bounds,
 * each taken as start inclusive and end exclusive.
 */
package com.apptimize;

class RangeMatchFilter
extends AbstractFilter<Allocation, Boolean> {
    /**
     * Set only through setTarget, and read for every bound in apply.
     */
    private Range target;

    public RangeMatchFilter() {
        super(Allocation.class, true);
    }

    @Override
    protected Boolean apply(Allocation event) {
        boolean flag = Flags.flag;
        // The constructor sets the default to true, which lets the bound check run. Bucket 5
        // matches a bound from 5 to 10 but not one from 0 to 5, and no bounds gives false.
        boolean matches = this.getDefaultValue().booleanValue();
        for (Bound bound : event.getRanges().getBounds()) {
            if (matches && Range.getBucket(this.target).intValue() >= bound.getStart() && Range.getBucket(this.target).intValue() < bound.getEnd()) {
                return true;
            }
            if (flag) break;
        }
        return false;
    }

    // Sets the range whose value is checked against the event's bounds
    static Range setTarget(RangeMatchFilter filter, Range target) {
        filter.target = target;
        return target;
    }
}
