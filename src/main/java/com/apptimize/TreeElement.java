/*
 * A subclass implements only visit. Every accept overload calls it and then returns true, never
 * false. Each kind of node offered must be a TreeNode type for these calls to compile.
 */
package com.apptimize;

/**
 * An {@link EventFilter} that hands every node it is offered, whatever its type, to {@link #visit}.
 */
public abstract class TreeElement implements EventFilter {

    /**
     * Called once for each accepted node, with the node passed as its most general tree type.
     */
    public abstract void visit(TreeNode node);

    @Override
    public boolean accept(MetaDataV4 event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(ExperimentGroup event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(Target event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(Allocation event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(Variant event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(StylesEvent event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(Action event) {
        visit(event);
        return true;
    }

    @Override
    public boolean accept(Segment event) {
        visit(event);
        return true;
    }
}
