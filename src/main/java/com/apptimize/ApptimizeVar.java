package com.apptimize;

/**
 * A dynamic variable that the app declared, with its default value.
 */
public class ApptimizeVar {
    final String name;
    final Object value;

    ApptimizeVar(String name, Object value) {
        this.name = name;
        this.value = value;
        VariableRegistry.register(this);
    }
}
