/*
 * Registers a boolean binding for compound buttons that passes values through unchanged and
 * applies them via a reflectively found boolean-parameter CompoundButton method.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CheckBoxBinder {
    public static void register(ViewRegistry registry) {
        registry.registerAndBind(Bindings.create(strings[0], ValueType.BOOLEAN, IdentityConverter.of(Boolean.class), Reflection.findMethod(CompoundButton.class, Boolean.TYPE, strings[1])));
    }

    private static final String[] strings = {"6)3=7vJLg\u007fz2;!Wtecs1&$8L", "6$+\"zXoB,/:"};
}
