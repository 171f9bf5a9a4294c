/*
 * Tree element holding two event filters and passing first, then second, to a node's accepts when
 * visited.
 */
package com.apptimize;

public class FilterPair extends TreeElement {
    protected EventFilter first;
    protected EventFilter second;

    public FilterPair(EventFilter first, EventFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(TreeNode tn) {
        tn.accepts(first);
        tn.accepts(second);
    }
}
