/*
 * Fills caller-owned collections while a tree is walked: at each node it asks the identity filter
 * for the current variant and, if the toggle is on, records that variant's id and earlier result,
 * or the variables and conditions of styles events beneath it. The filter and toggle must be set
 * through the static setters before the first visit.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the variants the user is in bring: their ids, their earlier results, their
 * variables (and which variant each key comes from) and their view conditions.
 */
class ValueCollector extends TreeElement {
    private final Map<Long, VariantResult> results;
    private final Map<Long, VariantResult> matchedResults;
    private final Set<Long> variantIds;
    private final Map<String, ExperimentValue> values;
    private final Map<String, Long> testIdsByKey;
    private final List<Condition> conditions;
    private IdentityFilter identityFilter;
    private Toggle toggle;

    ValueCollector(Map<Long, VariantResult> results, Map<Long, VariantResult> matchedResults, Set<Long> variantIds,
                   Map<String, ExperimentValue> values, Map<String, Long> testIdsByKey,
                   List<Condition> conditions, Environment environment) {
        this.results = results;
        this.matchedResults = matchedResults;
        this.variantIds = variantIds;
        this.values = values;
        this.testIdsByKey = testIdsByKey;
        this.conditions = conditions;
    }

    @Override
    public void visit(TreeNode node) {
        // A null variant or a false toggle skips the node entirely, so nothing is collected
        // outside a variant.
        Variant variant = identityFilter.get();
        if (!toggle.get() || variant == null) {
            return;
        }
        // Compared by identity: only the variant object itself adds the id, not its children.
        if (node == variant) {
            variantIds.add(variant.getId());
            // A variant with no earlier result adds nothing to matchedResults.
            if (results.containsKey(variant.getId())) {
                matchedResults.put(variant.getId(), results.get(variant.getId()));
            }
        } else if (node instanceof StylesEvent) {
            // A variable is also a styles event, so it is recorded by key and still gives its
            // conditions below; a later variable with the same key replaces the earlier entry in
            // both maps.
            if (node instanceof Variable) {
                values.put(((Variable) node).getKey(), (Variable) node);
                testIdsByKey.put(((Variable) node).getKey(), variant.getId());
            }
            ((StylesEvent) node).collectInto(conditions);
        }
    }

    static IdentityFilter setIdentityFilter(ValueCollector collector, IdentityFilter identityFilter) {
        collector.identityFilter = identityFilter;
        return identityFilter;
    }

    static Toggle setToggle(ValueCollector collector, Toggle toggle) {
        collector.toggle = toggle;
        return toggle;
    }
}
