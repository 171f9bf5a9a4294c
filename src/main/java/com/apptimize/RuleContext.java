package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the keys of the remote values that the rules of the metadata need; the rules of tests
 * are skipped while variants are forced, as they are not evaluated then.
 */
class RuleContext extends TreeElement {
    private final Set<String> keys = new HashSet<String>();
    private KeySet keySet;
    private RuleEvaluator lookup;

    @Override
    public void visit(TreeNode node) {
        if (!(node instanceof Targeted) || (node instanceof ExperimentGroup && keySet.hasForced())) {
            return;
        }
        for (TargetingCondition condition : ((Targeted) node).getExclusionRules()) {
            keys.addAll(condition.collectKeyNames(lookup.getSettings()));
        }
        for (TargetingCondition condition : ((Targeted) node).getInclusionRules()) {
            keys.addAll(condition.collectKeyNames(lookup.getSettings()));
        }
    }

    static KeySet setKeySet(RuleContext context, KeySet keySet) {
        context.keySet = keySet;
        return keySet;
    }

    static RuleEvaluator setLookup(RuleContext context, RuleEvaluator lookup) {
        context.lookup = lookup;
        return lookup;
    }

    static Set<String> getKeys(RuleContext context) {
        return context.keys;
    }
}
