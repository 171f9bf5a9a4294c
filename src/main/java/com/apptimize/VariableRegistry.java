package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The dynamic variables declared in this process, by name: none, as no call of this build declares one.
 */
class VariableRegistry {
    static Map<String, List<ApptimizeVar>> getVariables() {
        return Collections.emptyMap();
    }
}
