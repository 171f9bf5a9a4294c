package com.apptimize;

import java.util.ArrayList;

/**
 * The scopes of a tracked object, as the experiment manager is told of them.
 */
class ObjectBindingList extends ArrayList<JsonMap> {
    final ViewTracker tracker;

    ObjectBindingList(ViewTracker tracker, JsonMap scope) {
        this.tracker = tracker;
        add(scope);
    }
}
