/*
 * HashMap seeded with one entry, name to value, whose name and value are also kept in final fields
 * that later map edits do not change.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final String name;
    final Object value;
    final ExperimentManager experimentManager;

    SingleEntryMap(ExperimentManager experimentManager, String name, Object value) {
        super();
        this.experimentManager = experimentManager;
        this.name = name;
        this.value = value;
        put(name, value);
    }
}
