package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * The metadata's exclusion rules: a {@link RuleList} of its own type.
 */
public class ExclusionRuleList extends RuleList {

    public ExclusionRuleList(List<TargetingCondition> items) {
        super(items);
    }

    static ExclusionRuleList parseList(JSONObject json, Environment environment) {
        return new ExclusionRuleList(RuleList.parseList(json, environment).getItems());
    }
}
