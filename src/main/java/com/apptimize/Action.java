package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A view condition of the metadata that applies when any of one list of rules holds, or all of
 * another (with the prerequisites). Its JSON keys are hidden ("").
 */
public class Action implements TreeNode {
    private final RuleList anyOf;
    private final RuleList allOf;
    private final Condition condition;

    Action(RuleList anyOf, RuleList allOf, Condition condition) {
        this.anyOf = anyOf;
        this.allOf = allOf;
        this.condition = condition;
    }

    static Action fromJson(JSONObject json, Environment environment) {
        return new Action(RuleList.parseList(json, environment), RuleList.parseList(json, environment),
                new Condition(json.getJSONObject("")));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        anyOf.writeTo(json);
        allOf.writeTo(json);
        json.put("", condition.toJson());
        return json;
    }

    List<TargetingCondition> getAnyOf() {
        return anyOf.getItems();
    }

    List<TargetingCondition> getAllOf() {
        return allOf.getItems();
    }

    Condition getCondition() {
        return condition;
    }

    @Override
    public boolean accepts(EventFilter filter) {
        return filter.accept(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }
}
