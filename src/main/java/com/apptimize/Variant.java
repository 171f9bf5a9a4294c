/*
 * An immutable test variant that is also a tree node whose children are the values it sets, so
 * visitors walking the metadata reach those values through getChildren. Test-level data such as
 * the test id, key, name, revision and times come from the shared test object, not the variant.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A variant of a test: its id (unique in the metadata), its number and name, the values it sets,
 * and the test it belongs to. Its JSON keys are hidden ("").
 */
public class Variant implements TreeNode {
    private final long id;
    private final int variantId;
    private final String variantName;
    private final ExperimentGroup test;
    private final List<StylesEvent> values;

    Variant(long id, int variantId, String variantName, ExperimentGroup test, List<StylesEvent> values) {
        this.id = id;
        this.variantId = variantId;
        this.variantName = variantName;
        this.test = test;
        // Copied and then wrapped, so later changes to the caller's list do not reach the variant.
        this.values = Collections.unmodifiableList(new ArrayList<StylesEvent>(values));
    }

    /**
     * The test is not read from the JSON; the caller passes the enclosing test in.
     */
    static Variant fromJson(JSONObject json, ExperimentGroup test, Environment environment) {
        return new Variant(json.getLong(""), json.getInt(""), json.getString(""), test,
                StylesEventParser.parseList(json.optJSONArray(""), environment));
    }

    /**
     * Writes the id, number, name and values only; the test is left out, matching fromJson, which
     * takes it from the caller.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("", id);
        json.put("", variantId);
        json.put("", variantName);
        json.put("", StylesEventParser.toJsonArray(values));
        return json;
    }

    public Long getId() {
        return id;
    }

    public Long getTestId() {
        return test.testId;
    }

    public String getTestName() {
        return test.name;
    }

    public String getExperimentName() {
        return test.name;
    }

    public String getTestKey() {
        return test.key;
    }

    public String getVariantName() {
        return variantName;
    }

    public int getVariantId() {
        return variantId;
    }

    public long getRevisionOf() {
        return test.revisionOf;
    }

    public Long getStartTime() {
        return test.startTime;
    }

    public Long getEndTime() {
        return test.endTime;
    }

    // The dashboard's row: the variant's name, and its test's rules with the values they see
    public String getLabel(SettingsSnapshot settings) {
        return variantName;
    }

    public JSONArray getDetails(SettingsSnapshot settings) {
        // Exclusion rules come first, then inclusion rules, and all are described against the
        // given settings.
        List<TargetingCondition> rules = new ArrayList<TargetingCondition>(test.getExclusionRules());
        rules.addAll(test.getInclusionRules());
        return TargetingCondition.describeAll(rules, settings);
    }

    @Override
    public boolean accepts(EventFilter filter) {
        // Passes itself typed as a Variant, so the filter's overload for variants is the one
        // chosen.
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.<TreeNode>unmodifiableList(values);
    }
}
