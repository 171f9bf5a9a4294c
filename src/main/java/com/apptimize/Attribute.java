package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A view attribute of the metadata: the view condition it applies.
 */
class Attribute extends StylesEvent {
    private final Condition condition;

    Attribute(Condition condition) {
        this.condition = condition;
    }

    Condition getCondition() {
        return condition;
    }

    @Override
    void collectInto(List conditions) {
        conditions.add(condition);
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject().put("", condition.toJson());
    }
}
