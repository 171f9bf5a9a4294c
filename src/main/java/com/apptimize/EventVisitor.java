package com.apptimize;

/**
 * Sees the nodes of the metadata tree one at a time, by kind. Inside a pipeline it is one of the
 * filters; inside a {@link VisitorFilter} it is shown the whole tree, and returning false from a
 * step skips the node's children.
 */
abstract class EventVisitor implements EventFilter {

    public boolean handleEvent(Allocation event) {
        return true;
    }

    public boolean visitStyles(StylesEvent event) {
        return true;
    }

    public boolean visitAction(Action action) {
        return true;
    }

    public boolean visitVariant(Variant variant) {
        return true;
    }

    public boolean visitTarget(Target target) {
        return true;
    }

    @Override
    public boolean accept(MetaDataV4 event) {
        return true;
    }

    @Override
    public boolean accept(ExperimentGroup event) {
        return true;
    }

    @Override
    public boolean accept(Target event) {
        return visitTarget(event);
    }

    @Override
    public boolean accept(Allocation event) {
        return handleEvent(event);
    }

    @Override
    public boolean accept(Variant event) {
        return visitVariant(event);
    }

    @Override
    public boolean accept(StylesEvent event) {
        return visitStyles(event);
    }

    @Override
    public boolean accept(Action event) {
        return visitAction(event);
    }

    @Override
    public boolean accept(Segment event) {
        return true;
    }
}
