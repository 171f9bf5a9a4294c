package com.apptimize;

/**
 * The pipeline stage that says whether the user is in the current part of the tree: every node
 * on the way must admit the user, by its rules and bucket ranges; while variants are forced only
 * the forced variants are on.
 */
class Toggle extends AbstractFilter<TreeNode, Boolean> {
    private RangeMatchFilter rangeFilter;
    private RuleEvaluator lookup;
    private KeySet keySet;

    Toggle() {
        super(TreeNode.class, true);
    }

    @Override
    protected Boolean apply(TreeNode node) {
        if (!get()) {
            return false;
        }
        if (keySet.hasForced()) {
            return !(node instanceof Variant) || keySet.get();
        }
        return lookup.isActivated() && rangeFilter.get();
    }

    static RangeMatchFilter setRangeFilter(Toggle toggle, RangeMatchFilter rangeFilter) {
        toggle.rangeFilter = rangeFilter;
        return rangeFilter;
    }

    static RuleEvaluator setLookup(Toggle toggle, RuleEvaluator lookup) {
        toggle.lookup = lookup;
        return lookup;
    }

    static KeySet setKeySet(Toggle toggle, KeySet keySet) {
        toggle.keySet = keySet;
        return keySet;
    }
}
