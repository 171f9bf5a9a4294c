package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    final String name;
    final Object value;
    final ExperimentManager experimentManager;

    SingleEntryMap(ExperimentManager experimentManager, String edgeName, Object value) {
        super();
        this.experimentManager = experimentManager;
        this.name = edgeName;
        this.value = value;
        put(edgeName, value);
    }
}
