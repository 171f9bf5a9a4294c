/*
 * visit acts only on StylesEvent nodes, and only while the sink reports a segment outside any test
 * and the lookup reports activation. Variables are also stored in the map by key, and every
 * accepted node adds its conditions. setSink and setLookup must run before visit, since both
 * fields start null.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the values of the targeted parts outside tests that admit the user: variables by key,
 * view conditions into the list.
 */
class FilterCollector extends TreeElement {
    private final Map<String, ExperimentValue> values;
    private final List<Condition> conditions;
    private FilterSink sink;
    private RuleEvaluator lookup;

    FilterCollector(Map<String, ExperimentValue> values, Map<String, Long> testIdsByKey,
                    List<Condition> conditions, Environment environment) {
        this.values = values;
        this.conditions = conditions;
    }

    @Override
    public void visit(TreeNode node) {
        // Sink and lookup are consulted only for StylesEvent nodes, because the type check comes
        // first.
        if (!(node instanceof StylesEvent) || !sink.get() || !lookup.isActivated()) {
            return;
        }
        if (node instanceof Variable) {
            values.put(((Variable) node).getKey(), (Variable) node);
        }
        ((StylesEvent) node).collectInto(conditions);
    }

    static FilterSink setSink(FilterCollector collector, FilterSink sink) {
        collector.sink = sink;
        return sink;
    }

    static RuleEvaluator setLookup(FilterCollector collector, RuleEvaluator lookup) {
        collector.lookup = lookup;
        return lookup;
    }
}
