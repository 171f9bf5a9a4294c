/*
 * Base class for hooked-method handlers. dispatch forwards to invoke and drops its context
 * argument, and invoke throws UnsupportedOperationException unless a subclass overrides it.
 */
package com.apptimize;

import java.lang.reflect.Method;

public abstract class MethodHandler {
    public static int flagB;
    public static int flagC;

    public void invoke(Method method, Object receiver, Object[] args)
    {
        throw new UnsupportedOperationException();
    }

    public void dispatch(Method method, Object receiver, Object[] args, @SuppressWarnings("UnusedParameters") Object context)
    {
        invoke(method, receiver, args);
    }
}
