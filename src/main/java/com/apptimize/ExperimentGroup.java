/*
 * Models one test of the metadata tree and converts it to and from JSON. fromJson builds the test
 * before its allocations, because each Allocation is given the test as its parent, and then adds
 * the optional targets. toJson writes the same fields back. As a TreeNode it reports its
 * allocations and then its targets as children, and dispatches to a filter's ExperimentGroup
 * overload.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A test of the metadata: its identity, times and rules, its allocations ({@link Allocation}) and the
 * targets its results go to. Its JSON keys are hidden ("").
 */
public class ExperimentGroup implements TreeNode, Targeted {
    final long testId;
    final String name;
    final String key;
    final long revisionOf;
    /**
     * Null when absent from the JSON. toJson then leaves it out through putOpt, so the absence
     * survives a round trip.
     */
    final Long startTime;
    final Long endTime;
    private final ExclusionRuleList exclude;
    private final RuleList include;
    final List<Allocation> allocations = new ArrayList<Allocation>();
    final List<Target> targets = new ArrayList<Target>();

    ExperimentGroup(long testId, String name, String key, long revisionOf, Long startTime, Long endTime,
                    ExclusionRuleList exclude, RuleList include) {
        this.testId = testId;
        this.name = name;
        this.key = key;
        this.revisionOf = revisionOf;
        this.startTime = startTime;
        this.endTime = endTime;
        this.exclude = exclude;
        this.include = include;
    }

    static ExperimentGroup fromJson(JSONObject json, Environment environment) {
        // getLong, getString and getJSONArray throw JSONException when a required key is missing,
        // so no test is built without them. Both rule lists are read from this same object.
        ExperimentGroup test = new ExperimentGroup(json.getLong(""), json.getString(""), json.getString(""),
                json.getLong(""), json.has("") ? json.getLong("") : null, json.has("") ? json.getLong("") : null,
                ExclusionRuleList.parseList(json, environment), RuleList.parseList(json, environment));
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            test.allocations.add(Allocation.fromJson(array.getJSONObject(i), test, environment));
        }
        // Targets are optional: a missing array leaves the list empty.
        array = json.optJSONArray("");
        for (int i = 0; array != null && i < array.length(); i++) {
            test.targets.add(new Target(array.getString(i)));
        }
        return test;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("", testId);
        json.put("", name);
        json.put("", key);
        json.put("", revisionOf);
        json.putOpt("", startTime);
        json.putOpt("", endTime);
        exclude.writeTo(json);
        include.writeTo(json);
        // The targets array is always written, empty when there are none.
        JSONArray array = new JSONArray();
        for (Allocation allocation : allocations) {
            array.put(allocation.toJson());
        }
        json.put("", array);
        array = new JSONArray();
        for (Target target : targets) {
            array.put(target.getUrl());
        }
        json.put("", array);
        return json;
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
        // Double dispatch selects the filter's ExperimentGroup overload, which EventVisitor
        // answers with true by default.
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // A new list on each call, allocations first and then targets. It is unmodifiable, so
        // callers cannot change the tree through it.
        List<TreeNode> children = new ArrayList<TreeNode>(allocations);
        children.addAll(targets);
        return Collections.unmodifiableList(children);
    }
}
