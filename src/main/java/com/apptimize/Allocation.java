/*
 * Holds one allocation as an immutable value: the user bucket ranges, a parameter map and its
 * variants. fromJson builds it from JSON, and toJson writes it back in the same shape. As a tree
 * node, its children are its variants.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An allocation of a test: the user buckets it takes, the SDK parameters it sets and the variants
 * it holds. Its JSON keys are hidden ("").
 */
public class Allocation implements TreeNode {
    private final Ranges ranges;
    private final Map<String, Object> parameters;
    private final List<Variant> variants;

    Allocation(Ranges ranges, Map<String, Object> parameters, List<Variant> variants) {
        this.ranges = ranges;
        // Both collections are copied and wrapped, so later changes to the caller's map or list do
        // not reach the allocation, and getters hand out read-only views.
        this.parameters = Collections.unmodifiableMap(new HashMap<String, Object>(parameters));
        this.variants = Collections.unmodifiableList(new ArrayList<Variant>(variants));
    }

    static Allocation fromJson(JSONObject json, ExperimentGroup test, Environment environment) {
        List<Bound> bounds = new ArrayList<Bound>();
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            JSONArray bound = array.getJSONArray(i);
            // Each bound is a two-element array, e.g. [0, 500] becomes Bound(0, 500).
            bounds.add(new Bound(bound.getInt(0), bound.getInt(1)));
        }
        // optJSONObject gives null when the key is absent, which becomes an empty parameter map
        // below.
        JSONObject parameters = json.optJSONObject("");
        List<Variant> variants = new ArrayList<Variant>();
        array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            variants.add(Variant.fromJson(array.getJSONObject(i), test, environment));
        }
        return new Allocation(new Ranges(bounds),
                parameters == null ? new HashMap<String, Object>() : JsonUtils.<String, Object>toMap(parameters), variants);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Bound bound : ranges.getBounds()) {
            // Bounds are written back as the same [start, end] pairs that fromJson reads.
            array.put(new JSONArray().put(bound.getStart()).put(bound.getEnd()));
        }
        json.put("", array);
        json.put("", new JSONObject(parameters));
        array = new JSONArray();
        for (Variant variant : variants) {
            array.put(variant.toJson());
        }
        json.put("", array);
        return json;
    }

    Ranges getRanges() {
        return ranges;
    }

    Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public boolean accepts(EventFilter filter) {
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Only the variants are children, exposed read-only to the filter walk.
        return Collections.<TreeNode>unmodifiableList(variants);
    }
}
