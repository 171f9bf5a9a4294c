/*
 * Checks Bootstrap state, then marks Bootstrap available when the intercepted call's first
 * argument equals a stored constant.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class FlagSettingHandler extends MethodHandler {

    private static final String expectedValue = "".intern();

    @Override
    public void invoke(Method method, Object obj, Object[] args) {
        Bootstrap.checkState();
        if (args[0].equals(expectedValue)) {
            Bootstrap.available = true;
        }
    }
}
