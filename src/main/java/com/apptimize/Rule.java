/*
 * Parses a legacy rule from JSON into an unmodifiable predicate list and an optional audience
 * predicate, and writes them back out as JSON. Each predicate object becomes compound or plain by
 * whether it carries an array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A rule of legacy (format 3) metadata: its predicates and its audience predicate, which are
 * compound where they hold records. Its JSON keys are hidden ("").
 */
class Rule {
    private final List<Predicate> predicates;
    private final Predicate audiencePredicate;

    private Rule(List<Predicate> predicates, Predicate audiencePredicate) {
        this.predicates = Collections.unmodifiableList(predicates);
        this.audiencePredicate = audiencePredicate;
    }

    /**
     * optJSONArray returns null when the key is absent or does not hold an array, and in that case
     * a plain Predicate is built.
     */
    private static Predicate parsePredicate(JSONObject json) {
        return json.optJSONArray("") != null ? new CompoundPredicate(json) : new Predicate(json);
    }

    static Rule fromJson(JSONObject json, Environment environment) {
        List<Predicate> predicates = new ArrayList<Predicate>();
        // The predicate array is required: getJSONArray throws JSONException when it is missing,
        // so parsing fails instead of giving an empty rule.
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            predicates.add(parsePredicate(array.getJSONObject(i)));
        }
        JSONObject audience = json.optJSONObject("");
        // An absent audience stays null, and toJson then leaves it out.
        return new Rule(predicates, audience == null ? null : parsePredicate(audience));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Predicate predicate : predicates) {
            array.put(predicate.toJson());
        }
        json.put("", array);
        if (audiencePredicate != null) {
            json.put("", audiencePredicate.toJson());
        }
        return json;
    }

    List<Predicate> getPredicates() {
        return predicates;
    }

    Predicate getAudiencePredicate() {
        return audiencePredicate;
    }
}
