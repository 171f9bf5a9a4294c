package com.apptimize;

import org.json.JSONObject;

/**
 * A view condition that sets a property of the views it applies to.
 */
class PropertyCondition extends Condition {
    private final String property;
    private final Object value;
    private final ValueType<?> valueType;

    PropertyCondition(JSONObject json, String property, Object value, ValueType<?> valueType) {
        super(json);
        this.property = property;
        this.value = value;
        this.valueType = valueType;
    }

    String getProperty() {
        return property;
    }

    Object getValue() {
        return value;
    }

    ValueType<?> getValueType() {
        return valueType;
    }
}
