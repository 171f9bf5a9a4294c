package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * The metadata's exclusion rules: a {@link RuleList} of its own type.
 */
public class LayoutVariantList extends RuleList {

    public LayoutVariantList(List<TargetingCondition> items) {
        super(items);
    }

    static LayoutVariantList parseList(JSONObject variant, Environment environment) {
        return new LayoutVariantList(RuleList.parseList(variant, environment).getItems());
    }
}
