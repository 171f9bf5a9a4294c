package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The experiment state of a view: the property values expected on the views of a tree and the generation it
 * was made in. It brings no events or rules.
 */
class ViewState {
    private final List<PropertyCondition> properties;
    private final Integer id;

    private ViewState(List<PropertyCondition> properties, Integer id) {
        this.properties = properties;
        this.id = id;
    }

    static ViewState empty() {
        return new ViewState(Collections.<PropertyCondition>emptyList(), null);
    }

    /**
     * The state of the root of a view tree, from the conditions in force.
     */
    static ViewState forConditions(List<Condition> conditions, Integer id) {
        List<PropertyCondition> properties = new ArrayList<PropertyCondition>();
        for (ConditionItem item : Condition.flatten(conditions)) {
            if (item instanceof PropertyCondition) {
                properties.add((PropertyCondition) item);
            }
        }
        return new ViewState(properties, id);
    }

    boolean isEmpty() {
        return properties.isEmpty();
    }

    List<FiredEvent> getEvents() {
        return Collections.emptyList();
    }

    List<EventRule> getRules() {
        return Collections.emptyList();
    }

    Integer getId() {
        return id;
    }

    /**
     * Derives the state of a child view: the values of this state's properties that the view has become the
     * view's expected values, and the expected values of properties no longer set are dropped.
     */
    ViewState derive(JsonMap scope, PropertyContext context) {
        View view = context.view;
        Map<Bindings<?, ?, ?>, Object> expected = new HashMap<Bindings<?, ?, ?>, Object>();
        for (PropertyCondition property : properties) {
            Bindings<?, ?, ?> binding = context.registry.find(view, property.getProperty());
            if (binding != null) {
                expected.put(binding, property.getValue());
            }
        }
        context.expectedValues.keySet().retainAll(expected.keySet());
        context.expectedValues.putAll(expected);
        return new ViewState(properties, id);
    }
}
