/*
 * Base EventFilter whose eight accept overloads all return false. Subclasses override only the
 * event types they match and inherit a rejecting answer for every other type.
 */
package com.apptimize;

public class NoOpVisitor implements EventFilter {
    @Override
    public boolean accept(Action action) {
        return false;
    }

    @Override
    public boolean accept(Allocation event) {
        return false;
    }

    @Override
    public boolean accept(MetaDataV4 variant) {
        return false;
    }

    @Override
    public boolean accept(StylesEvent event) {
        return false;
    }

    @Override
    public boolean accept(Variant variant) {
        return false;
    }

    @Override
    public boolean accept(ExperimentGroup group) {
        return false;
    }

    @Override
    public boolean accept(Target target) {
        return false;
    }

    @Override
    public boolean accept(Segment segment) {
        return false;
    }
}
