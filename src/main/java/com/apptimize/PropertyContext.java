package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * What deriving a view's state needs: the properties of the view and the map of values expected on it.
 */
class PropertyContext {
    final ViewRegistry registry;
    final View view;
    final Map<Bindings<?, ?, ?>, Object> expectedValues;

    PropertyContext(ViewRegistry registry, View view, Map<Bindings<?, ?, ?>, Object> expectedValues) {
        this.registry = registry;
        this.view = view;
        this.expectedValues = expectedValues;
    }
}
