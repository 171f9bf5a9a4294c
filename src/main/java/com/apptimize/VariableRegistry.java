package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables declared in this process, by name.
 */
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<String, List<ApptimizeVar>>();

    static synchronized void register(ApptimizeVar var) {
        List<ApptimizeVar> named = variables.get(var.name);
        if (named == null) {
            named = new ArrayList<ApptimizeVar>();
            variables.put(var.name, named);
        }
        named.add(var);
    }

    static synchronized Map<String, List<ApptimizeVar>> getVariables() {
        Map<String, List<ApptimizeVar>> copy = new HashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> entry : variables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<ApptimizeVar>(entry.getValue()));
        }
        return copy;
    }
}
