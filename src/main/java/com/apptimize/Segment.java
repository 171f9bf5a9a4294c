/*
 * Holds a node's rule lists and an unmodifiable copy of its children; the rule getters return the
 * lists' items, and accepts lets an EventFilter act on the segment.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of the metadata tree with its own exclusion and inclusion rules over the nodes below it.
 */
public class Segment implements TreeNode, Targeted {
    final ExclusionRuleList exclude;
    final RuleList include;
    private final List<TreeNode> children;

    Segment(ExclusionRuleList exclude, RuleList include, List<? extends TreeNode> children) {
        this.exclude = exclude;
        this.include = include;
        // The children are copied before wrapping, so changes to the caller's list after
        // construction do not reach the tree.
        this.children = Collections.unmodifiableList(new ArrayList<TreeNode>(children));
    }

    @Override
    public List<TargetingCondition> getExclusionRules() {
        return exclude.getItems();
    }

    @Override
    public List<TargetingCondition> getInclusionRules() {
        return include.getItems();
    }

    @Override
    public boolean accepts(EventFilter filter) {
        // Passes itself to the filter and returns the filter's answer.
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return children;
    }
}
