package com.apptimize;

import java.util.ArrayList;

/**
 * The scopes of a tracked activity, as the experiment manager is told of them.
 */
class ActivityBindingList extends ArrayList<JsonMap> {
    final ViewTracker tracker;

    ActivityBindingList(ViewTracker tracker, JsonMap scope) {
        this.tracker = tracker;
        add(scope);
    }
}
