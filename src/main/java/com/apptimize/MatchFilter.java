/*
 * Turns a filter into a subtree search: each accept first asks the wrapped filter about the node
 * itself and, only if it refuses, hands this same MatchFilter to each child in getChildren order,
 * so the result is true when any node of the subtree is accepted and the walk stops at the first
 * one.
 */
package com.apptimize;

/**
 * Walks the metadata tree until the given filter accepts a node.
 */
class MatchFilter implements EventFilter {
    private final EventFilter filter;

    MatchFilter(EventFilter filter) {
        this.filter = filter;
    }

    private boolean matchChildren(TreeNode node, boolean matched) {
        // Example: a root the filter refuses, whose first child is refused and childless and whose
        // second child is accepted, gives true without visiting later children.
        if (matched) {
            return true;
        }
        for (TreeNode child : node.getChildren()) {
            if (child.accepts(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(MetaDataV4 event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(ExperimentGroup event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(Target event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(Allocation event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(Variant event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(StylesEvent event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(Action event) {
        return matchChildren(event, filter.accept(event));
    }

    @Override
    public boolean accept(Segment event) {
        return matchChildren(event, filter.accept(event));
    }
}
