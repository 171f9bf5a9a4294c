package com.apptimize;

public class FilterPair extends TreeElement {
    protected EventFilter first;
    protected EventFilter second;

    public FilterPair(EventFilter eventFilter, EventFilter eventFilter1) {
        this.first = eventFilter;
        this.second = eventFilter1;
    }

    @Override
    public void visit(TreeNode tn) {
        tn.accepts(first);
        tn.accepts(second);
    }
}
