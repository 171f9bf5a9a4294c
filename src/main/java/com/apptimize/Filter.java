/*
 * Models a targeted segment that holds tests and style values, and reads and writes it as JSON.
 * The constructor hands Segment one child list with all tests followed by all values. It also
 * keeps both lists apart, so toJson can write each under its own key next to the segment's
 * exclusion and inclusion rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A targeted part of the metadata: the tests and the values that apply to the users its rules
 * admit. Its JSON keys are hidden ("").
 */
public class Filter extends Segment {
    private final List<ExperimentGroup> tests;
    private final List<StylesEvent> values;

    Filter(ExclusionRuleList exclude, RuleList include, List<ExperimentGroup> tests, List<StylesEvent> values) {
        // Segment receives the new list built by concat, so later changes to tests or values do
        // not alter its children.
        super(exclude, include, concat(tests, values));
        this.tests = tests;
        this.values = values;
    }

    private static List<TreeNode> concat(List<ExperimentGroup> tests, List<StylesEvent> values) {
        List<TreeNode> children = new ArrayList<TreeNode>(tests);
        children.addAll(values);
        return children;
    }

    static Filter fromJson(JSONObject json, Environment environment) {
        List<ExperimentGroup> tests = new ArrayList<ExperimentGroup>();
        // A missing tests array gives an empty list rather than an error.
        JSONArray array = json.optJSONArray("");
        for (int i = 0; array != null && i < array.length(); i++) {
            tests.add(ExperimentGroup.fromJson(array.getJSONObject(i), environment));
        }
        return new Filter(ExclusionRuleList.parseList(json, environment), RuleList.parseList(json, environment),
                tests, StylesEventParser.parseList(json.optJSONArray(""), environment));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        exclude.writeTo(json);
        include.writeTo(json);
        // The tests array is written even when it is empty.
        JSONArray array = new JSONArray();
        for (ExperimentGroup test : tests) {
            array.put(test.toJson());
        }
        json.put("", array);
        json.put("", StylesEventParser.toJsonArray(values));
        return json;
    }
}
