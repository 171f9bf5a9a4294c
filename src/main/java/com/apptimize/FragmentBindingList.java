package com.apptimize;

import java.util.ArrayList;

/**
 * The scopes of a tracked fragment, as the experiment manager is told of them.
 */
class FragmentBindingList extends ArrayList<JsonMap> {
    final ViewTracker tracker;

    FragmentBindingList(ViewTracker tracker, JsonMap scope) {
        this.tracker = tracker;
        add(scope);
    }
}
